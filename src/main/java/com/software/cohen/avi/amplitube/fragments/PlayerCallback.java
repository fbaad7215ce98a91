/*
 * Defines how the audio service pushes playback progress, artwork, queue position, play state and
 * loading state to its UI; PlayerFragment registers itself through setCallback.
 */
package com.software.cohen.avi.amplitube.fragments;

import android.graphics.Bitmap;

import com.software.cohen.avi.amplitube.AudioItem;

public interface PlayerCallback {
    void updateProgress(int state, long time, long bufferProgress);

    void setTrackArtworkResource(int resourceId, AudioItem track);

    void setTrackArtwork(Bitmap bitmap, AudioItem track);

    Bitmap getArtwork();

    void onPlayingIndexChanged(int index);

    void onPlayStateChanged(boolean isPlaying);

    void showLoading(boolean isLoading);
}

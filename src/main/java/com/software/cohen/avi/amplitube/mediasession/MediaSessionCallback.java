/*
 * Forwards media-session transport commands to a PlaybackListener and first sets the shared ready
 * flag. Play, skips, fast forward and rewind set it to false; pause and stop set it to true; seek
 * leaves it alone. Pause and stop call the listener's play(), just as play does. The player
 * service's focus listener also reads the flag and will not resume on focus gain while it is true.
 */
package com.software.cohen.avi.amplitube.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.software.cohen.avi.amplitube.PlaybackSessionHolder;

public class MediaSessionCallback extends MediaSessionCompat.Callback {

    /**
     * Never checked for null, so each command needs a listener set in the constructor.
     */
    private PlaybackListener listener;

    public MediaSessionCallback(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSeekTo(long pos) {
        super.onSeekTo(pos);
        listener.seekTo(pos);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        // onPlay also calls play, but it clears the ready flag where onPause and onStop set it.
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before play() is called, so the listener already sees the new value.
        PlaybackSessionHolder.getInstance().setReady(true);
        listener.play();
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.skipToPrevious();
    }

    @Override
    public void onFastForward() {
        super.onFastForward();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.fastForward();
    }

    @Override
    public void onRewind() {
        super.onRewind();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.rewind();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop sets the flag exactly as pause does, so the listener cannot tell stop from pause.
        PlaybackSessionHolder.getInstance().setReady(true);
        listener.play();
    }
}

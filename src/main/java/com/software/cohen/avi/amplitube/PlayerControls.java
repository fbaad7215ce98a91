package com.software.cohen.avi.amplitube;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Updates for playback state, progress position and panel layout.
 */
public interface PlayerControls {
    void setPlaying(boolean playing);
    void setPanelState(boolean energy, int height, int pos);
    void setPlayingIndex(int pos);
    AppCompatActivity getActiveDialog();
    void hideControls();
}

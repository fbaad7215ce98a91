package com.software.cohen.avi.amplitube;

import androidx.appcompat.app.c_2;

/**
 * Updates for playback state, progress position and panel layout.
 */
public interface PlayerControls {
    void setPlaying(boolean playing);
    void setPanelState(boolean energy, int height, int pos);
    void setProgress(int pos);
    c_2 getActiveDialog();
    void hideControls();
}

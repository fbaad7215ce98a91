/*
 * Callbacks a player uses to update its host: play state, panel expansion, playing index, controls
 * visibility.
 */
package com.software.cohen.avi.amplitube;

import androidx.appcompat.app.AppCompatActivity;

public interface PlayerControls {
    void setPlaying(boolean playing);
    void setPanelState(boolean expanded, int oldIndex, int newIndex);
    void setPlayingIndex(int pos);
    AppCompatActivity getHostActivity();
    void hideControls();
}

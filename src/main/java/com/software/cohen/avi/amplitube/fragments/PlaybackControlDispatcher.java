package com.software.cohen.avi.amplitube.fragments;

import com.google.android.exoplayer2.aa;
import com.google.android.exoplayer2.g_2;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;

/**
 * Each override changes the player first and only then hands the action to the superclass.
 */
public class PlaybackControlDispatcher extends g_2 {

    @Override
    public boolean a(aa player, boolean playWhenReady) {
        // The session's active flag is always set to the opposite of playWhenReady.
        PlaybackSessionHolder.getInstance().setActive(!playWhenReady);
        return super.a(player, playWhenReady);
    }

    @Override
    public boolean a(aa player, int repeatMode) {
        if (1 == repeatMode)
            if (player.s())
                player.b(false);
        return super.a(player, repeatMode);
    }

    @Override
    public boolean b(aa player, boolean shuffleModeEnabled) {
        if (shuffleModeEnabled)
            if (1 == player.r())
                player.b(0);
        return super.b(player, shuffleModeEnabled);
    }

    @Override
    public boolean a(aa player, int windowIndex, long positionMs) {
        // Moving to a different window calls player.b(0) before the seek. Every seek calls
        // player.a(true).
        if (windowIndex != player.w()) {
            player.b(0);
        }
        player.a(true);
        return super.a(player, windowIndex, positionMs);
    }
}

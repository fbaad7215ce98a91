/*
 * Intercepts control actions from the player view and passes each one on to
 * DefaultControlDispatcher after adjusting state. It keeps repeat-one and shuffle from being on
 * together, makes every seek resume playback, and mirrors play/pause into PlaybackSessionHolder.
 */
package com.software.cohen.avi.amplitube.fragments;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;

public class PlaybackControlDispatcher extends DefaultControlDispatcher {

    @Override
    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        // The session's ready flag is always set to the opposite of playWhenReady.
        PlaybackSessionHolder.getInstance().setReady(!playWhenReady);
        return super.dispatchSetPlayWhenReady(player, playWhenReady);
    }

    @Override
    public boolean dispatchSetRepeatMode(Player player, int repeatMode) {
        // Choosing repeat-one first turns shuffle off, and the shuffle override below does the
        // reverse, so these controls never leave both enabled.
        if (Player.REPEAT_MODE_ONE == repeatMode)
            if (player.getShuffleModeEnabled())
                player.setShuffleModeEnabled(false);
        return super.dispatchSetRepeatMode(player, repeatMode);
    }

    @Override
    public boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled) {
        // Turning shuffle on while repeat-one is set drops repeat to off.
        if (shuffleModeEnabled)
            if (Player.REPEAT_MODE_ONE == player.getRepeatMode())
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
        return super.dispatchSetShuffleModeEnabled(player, shuffleModeEnabled);
    }

    @Override
    public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
        // Moving to a different window calls player.setRepeatMode(0) before the seek. Every seek calls
        // player.setPlayWhenReady(true).
        if (windowIndex != player.getCurrentWindowIndex()) {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        player.setPlayWhenReady(true);
        return super.dispatchSeekTo(player, windowIndex, positionMs);
    }
}

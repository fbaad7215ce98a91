package com.software.cohen.avi.amplitube.mediasession;

/**
 * Actions that a media session passes to the player. seekTo takes a position.
 */
public interface PlaybackListener {

    void pause();
    void play();
    void skipToNext();
    void seekTo(long pos);
    void skipToPrevious();
    void stop();
}

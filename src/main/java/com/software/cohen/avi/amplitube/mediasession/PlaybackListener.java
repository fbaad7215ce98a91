/*
 * The transport actions MediaSessionCallback forwards; play() serves play, pause and stop alike.
 */
package com.software.cohen.avi.amplitube.mediasession;

public interface PlaybackListener {

    void skipToNext();
    void play();
    void skipToPrevious();
    void seekTo(long pos);
    void fastForward();
    void rewind();
}

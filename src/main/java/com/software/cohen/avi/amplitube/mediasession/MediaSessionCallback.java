package com.software.cohen.avi.amplitube.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.software.cohen.avi.amplitube.PlaybackSessionHolder;

/**
 * Each handler calls the base class first, then updates the holder's ready flag, then calls the
 * listener.
 */
public class MediaSessionCallback extends MediaSessionCompat.a_2 {

    private PlaybackListener listener;

    public MediaSessionCallback(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void b(long pos) {
        super.b(pos);
        listener.seekTo(pos);
    }

    @Override
    public void c() {
        super.c();
        // c also calls play, but it clears the ready flag where d and i set it.
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.play();
    }

    @Override
    public void d() {
        super.d();
        // AudioPlayerService resumes on regained audio focus only while this flag is false.
        PlaybackSessionHolder.getInstance().setReady(true);
        listener.play();
    }

    @Override
    public void e() {
        super.e();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.pause();
    }

    @Override
    public void f() {
        super.f();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.skipToNext();
    }

    @Override
    public void g() {
        super.g();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.skipToPrevious();
    }

    @Override
    public void h() {
        super.h();
        PlaybackSessionHolder.getInstance().setReady(false);
        listener.stop();
    }

    @Override
    public void i() {
        super.i();
        PlaybackSessionHolder.getInstance().setReady(true);
        listener.play();
    }
}

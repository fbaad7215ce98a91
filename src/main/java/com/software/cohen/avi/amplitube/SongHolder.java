package com.software.cohen.avi.amplitube;

/**
 * Pairs a stored song with its video id.
 */
public class SongHolder {

    private AudioItem song;
    @com.google.gson.annotations.Expose
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setSong(AudioItem song) {
        this.song = song;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public AudioItem getSong() {
        return song;
    }
}

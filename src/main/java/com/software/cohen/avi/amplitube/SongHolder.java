/*
 * Holds the stored song object together with the id of the playlist it belongs to.
 */
package com.software.cohen.avi.amplitube;

/**
 * Pairs a stored song with its playlist id.
 */
public class SongHolder {

    private AudioItem song;
    @com.google.gson.annotations.Expose
    private String playlistId;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setSong(AudioItem song) {
        this.song = song;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public AudioItem getSong() {
        return song;
    }
}

package com.software.cohen.avi.amplitube.api.model;

/**
 * Duration and date are Integer, so a missing value gives null, not 0. Check for null before
 * unboxing.
 */
public class TrackInfo {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "artist")
    private String artist;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "title")
    private String title;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "duration")
    private Integer duration;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "url")
    private String url;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "date")
    private Integer date;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "album")
    private AlbumInfo album;

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public Integer getDate() {
        return date;
    }

    public AlbumInfo getAlbum() {
        return album;
    }
}

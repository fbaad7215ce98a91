/*
 * Gson model of one search result, filled by the key names given in @SerializedName. The
 * converter's default Gson ignores @Expose, so every field here is read. A missing key leaves its
 * field null. Duration and date are boxed Integers, so an absent value shows as null rather than
 * 0.
 */
package com.software.cohen.avi.amplitube.api.model;

public class TrackInfo {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "artist")
    private String artist;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "title")
    private String title;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "duration")
    private Integer duration;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "url")
    private String url;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "date")
    private Integer date;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "album")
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

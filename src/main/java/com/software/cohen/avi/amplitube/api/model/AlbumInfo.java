/*
 * Gson model of the album object inside a track: its title and a nested thumbnail object. Either
 * is null when its key is missing.
 */
package com.software.cohen.avi.amplitube.api.model;

public class AlbumInfo {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "title")
    private String title;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "thumb")
    private ThumbnailInfo thumb;

    public String getTitle() {
        return title;
    }

    public ThumbnailInfo getThumb() {
        return thumb;
    }

}

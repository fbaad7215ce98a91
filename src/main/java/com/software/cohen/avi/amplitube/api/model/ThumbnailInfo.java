/*
 * Gson model of an album thumbnail, keeping only the URL read from the photo_270 key.
 */
package com.software.cohen.avi.amplitube.api.model;

public class ThumbnailInfo {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "photo_270")
    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

}

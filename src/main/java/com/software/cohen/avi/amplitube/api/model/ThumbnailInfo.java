package com.software.cohen.avi.amplitube.api.model;

/**
 * The photo URL may be null when the reply omits it.
 */
public class ThumbnailInfo {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "photo_270")
    private String photoUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

}

package com.software.cohen.avi.amplitube.api.model;

/**
 * There are no setters. Any field stays null when the parsed reply lacks it.
 */
public class AlbumInfo {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "title")
    private String title;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "thumb")
    private ThumbnailInfo thumb;

    public String getTitle() {
        return title;
    }

    public ThumbnailInfo getThumb() {
        return thumb;
    }

}

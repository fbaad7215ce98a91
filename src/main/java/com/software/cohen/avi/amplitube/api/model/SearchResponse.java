package com.software.cohen.avi.amplitube.api.model;

import java.util.List;

/**
 * The list is null, not empty, when the reply has no "response" value.
 */
public class SearchResponse {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "response")
    private List<TrackInfo> response = null;

    public List<TrackInfo> getResponse() {
        return response;
    }

}

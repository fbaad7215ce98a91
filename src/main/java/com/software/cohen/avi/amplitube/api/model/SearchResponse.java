/*
 * Gson model of the whole unwrapped search reply. The track list stays null when the response key
 * is missing or null, which is the case the interceptor retries on.
 */
package com.software.cohen.avi.amplitube.api.model;

import java.util.List;

public class SearchResponse {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "response")
    private List<TrackInfo> response = null;

    public List<TrackInfo> getResponse() {
        return response;
    }

}

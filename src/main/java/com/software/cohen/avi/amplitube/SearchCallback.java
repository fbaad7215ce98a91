package com.software.cohen.avi.amplitube;

/**
 * Called when a search ends, with its error message, or null when there is none.
 */
public interface SearchCallback {
    void onSearchDone(Object errorMessage);
}

/*
 * Notified on the UI thread when LoadTracksTask finishes loading.
 */
package com.software.cohen.avi.amplitube;

public interface TracksLoadedCallback {
    void onTracksLoaded(Object object);
}

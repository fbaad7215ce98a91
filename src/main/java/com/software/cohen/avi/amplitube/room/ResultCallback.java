/*
 * DatabaseTask calls these from onPostExecute; onIdsLoaded, onItemsLoaded, onSearchResults and
 * onSaved serve action codes 4, 6, 9 and 15.
 */
package com.software.cohen.avi.amplitube.room;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import java.util.List;

public interface ResultCallback {
    void onItemsLoaded(List<AudioItem> items);
    void onIdsLoaded(List<String> ids);
    void onSearchResults(List<AudioItem> songs);
    void onSaved(boolean success, List<SongHolder> videos);
}

/*
 * Callback for a tapped song that receives the whole list and the tapped index.
 */
package com.software.cohen.avi.amplitube;

import java.util.List;

public interface SongClickListener {
    void onSongClick(List<AudioItem> results, int index);
}

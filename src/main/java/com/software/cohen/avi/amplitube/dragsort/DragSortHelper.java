/*
 * Sets up a DragSortListView so rows are reordered by long press, with removal off. A drop moves
 * the item inside the adapter and then passes false and the from and to positions to
 * PlayerControls.setPanelState.
 */
package com.software.cohen.avi.amplitube.dragsort;

import android.widget.ArrayAdapter;

import com.mobeta.android.dslv.DragSortListView;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.PlayerControls;

public class DragSortHelper {

    public static void configureDragSort(PlayerControls playerControls,
                                         DragSortListView listView,
                                         ArrayAdapter<AudioItem> adapter) {
        DragSortListView.DropListener dropListener =
                new DragSortListView.DropListener() {
                    @Override
                    public void drop(int from, int to) {
                        // A drop back onto the same row changes nothing, so neither the adapter
                        // nor the player controls hear of it.
                        if (from == to) {
                            return;
                        }
                        // The item is removed first and then inserted, so `to` counts positions in
                        // the list without the item. For rows A B C D, moving 1 to 3 gives A C D
                        // B.
                        AudioItem movedItem = adapter.getItem(from);
                        adapter.remove(movedItem);
                        adapter.insert(movedItem, to);
                        playerControls.setPanelState(false, from, to);
                    }};

        listView.setDropListener(dropListener);
        listView.setMaxScrollSpeed(5f);
        com.mobeta.android.dslv.DragSortController floatViewManager =
                new com.mobeta.android.dslv.DragSortController(listView);
        floatViewManager.setDragHandleId(0);
        floatViewManager.setRemoveEnabled(false);
        floatViewManager.setSortEnabled(true);
        floatViewManager.setDragInitMode(com.mobeta.android.dslv.DragSortController.ON_LONG_PRESS);

        listView.setFloatViewManager(floatViewManager);
        // The controller serves as both float view manager and touch listener, so it receives the
        // touches that start a drag.
        listView.setOnTouchListener(floatViewManager);
    }
}

/*
 * Base list adapter for audio items that also holds state shared with subclasses: the action
 * listener that row menus report to, and a removable flag (true by default) that subclasses read
 * to decide whether a remove option is offered.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class AudioAdapter extends ArrayAdapter<AudioItem> {
  private List<AudioItem> tracks;
  private OnItemActionListener listener;
  private boolean removable;

  public AudioAdapter(Context context, List<AudioItem> items) {
    super(context, 0, items);
    // The adapter keeps the caller's list object itself, so getTracks returns the same list the
    // adapter displays.
    this.tracks = items;
    this.removable = true;
  }

  public List<AudioItem> getTracks() {
    return tracks;
  }

  public void setOnItemActionListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  public void setRemovable(boolean removable) {
    this.removable = removable;
  }

  public OnItemActionListener getOnItemActionListener() {
    return listener;
  }

  public boolean getRemovable() {
    return removable;
  }
}

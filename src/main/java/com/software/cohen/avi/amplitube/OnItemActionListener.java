/*
 * Receives a row index and a numeric action code from row menus.
 */
package com.software.cohen.avi.amplitube;

public interface OnItemActionListener {
  void onItemAction(int index, int action);
}

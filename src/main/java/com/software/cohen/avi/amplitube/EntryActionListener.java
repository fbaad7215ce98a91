/*
 * Callbacks that the list adapters fire with a row's entry string when its share, edit or delete
 * controls are tapped.
 */
package com.software.cohen.avi.amplitube;

public interface EntryActionListener {
    public void removeGroup(String entry);
    public void removeEntry(String entry);
    public void shareEntry(String entry);
    public void editEntry(String entry);
    public void deleteHistoryEntry(String entry);
}

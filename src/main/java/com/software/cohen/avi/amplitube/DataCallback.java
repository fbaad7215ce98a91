/*
 * Callback that delivers loaded data as an untyped object.
 */
package com.software.cohen.avi.amplitube;

public interface DataCallback {
    void onData(Object data);
}

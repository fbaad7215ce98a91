/*
 * Callback that receives error details as an untyped argument.
 */
package com.software.cohen.avi.amplitube;

public interface ErrorCallback {
    void onError(Object args);
}

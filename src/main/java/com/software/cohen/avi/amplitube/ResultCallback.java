package com.software.cohen.avi.amplitube;

public interface ResultCallback
{
    /**
     * Receives a task's outcome. ShuffleTask passes its error message, or null when there is none.
     */
    void onResult(Object result);
}

package com.software.cohen.avi.amplitube;

public interface ResultCallback
{
    /**
     * Receives a task's outcome. SearchTask2 passes its error message, or null when there is none.
     */
    void onResult(Object result);
}

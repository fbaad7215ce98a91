/*
 * A Toolbar whose onTouchEvent always returns false, so it never consumes a touch and the event
 * passes back up to its parent views.
 */
package com.software.cohen.avi.amplitube.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

public class NonClickableToolbar extends Toolbar {

    public NonClickableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}

/*
 * A spinner that, on each click, restyles its dropdown's vertical scrollbar thumb by reaching into
 * private framework fields through reflection.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomSpinner extends AppCompatSpinner {
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The superclass call opens the popup first, which creates the dropdown ListView. Until
        // then getListView has no list to return.
        boolean r = super.performClick();
        try {
            // Reach the popup's list through reflection to restyle its scrollbar thumb
            Field popUp = AppCompatSpinner.class.getDeclaredField("mPopup");
            popUp.setAccessible(true);
            ListPopupWindow mPopup = (ListPopupWindow) popUp.get(this);
            ListView mDropDownList = mPopup.getListView();

            // The chain runs from the View's scroll cache to its scrollbar drawable, whose
            // setVerticalThumbDrawable takes the replacement thumb.
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object mScrollCache = scrollCacheField.get(mDropDownList);

            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object mScrollBar = scrollBarField.get(mScrollCache);

            Method verticalThumbMethod = mScrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            verticalThumbMethod.setAccessible(true);
            verticalThumbMethod.invoke(mScrollBar, getResources().getDrawable(R.drawable.scrollbar_style));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}

// Stand-in for the hint overlay library (not served): the overlay as the main screen's listeners see it.
package com.hint.overlay;

import android.app.Activity;

import com.showcase.target.ShowcaseView;

public class HintView extends ShowcaseView {
    private final HintListener listener;

    public HintView(Activity activity, HintListener listener) {
        super(activity, null);
        this.listener = listener;
    }

    @Override
    protected void onTarget(boolean longPress) {
        if (longPress) listener.onTargetLongClick(this);
        else listener.onTargetClick(this);
    }

    @Override
    protected void onOuter() {
        listener.onOuterCircleClick(this);
    }

    @Override
    protected void onCancelled() {
        listener.onTargetCancel(this);
    }
}

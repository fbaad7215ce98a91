// Stand-in for the hint overlay library (not served): a dimmed layer over the activity with a bubble
// (image, title, description) and a tap area over the target view; it reports the taps and closes
// itself on a target tap.
package com.showcase.target;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends FrameLayout {
    private final Activity activity;
    private final ShowcaseListener listener;

    public ShowcaseView(Activity activity, ShowcaseListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setBackgroundColor(0x99000000);
        setClickable(true);
        setOnClickListener(v -> onOuter());
    }

    /** Fills the overlay: the bubble below the target and a tap area over it. */
    public void build(View target, Drawable image, String title, String description, int titleSize,
                      int descriptionSize, int color) {
        Rect bounds = new Rect();
        if (target != null) target.getGlobalVisibleRect(bounds);
        View targetArea = new View(activity);
        // A target tap closes the overlay first, as a tap-target overlay does, then reports it.
        targetArea.setOnClickListener(v -> {
            dismiss();
            onTarget(false);
        });
        targetArea.setOnLongClickListener(v -> {
            onTarget(true);
            return true;
        });
        LayoutParams areaParams = new LayoutParams(Math.max(bounds.width(), 1), Math.max(bounds.height(), 1));
        areaParams.leftMargin = bounds.left;
        areaParams.topMargin = bounds.top;
        addView(targetArea, areaParams);

        LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(color);
        bubble.setPadding(24, 24, 24, 24);
        bubble.setOnClickListener(v -> onCancelled());
        ImageView imageView = new ImageView(activity);
        imageView.setImageDrawable(image);
        bubble.addView(imageView);
        bubble.addView(text(title, titleSize));
        bubble.addView(text(description, descriptionSize));
        LayoutParams bubbleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = target != null ? target.getRootView().getHeight() : 0;
        if (bounds.top > height / 2) {
            // A target in the lower half gets the bubble above it.
            bubbleParams.gravity = Gravity.BOTTOM;
            bubbleParams.bottomMargin = height - bounds.top;
        } else {
            bubbleParams.topMargin = bounds.bottom;
        }
        addView(bubble, bubbleParams);
    }

    private TextView text(String value, int size) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return view;
    }

    protected void onTarget(boolean longPress) {
        if (longPress) listener.onTargetLongClick(this);
        else listener.onTargetClick(this);
    }

    protected void onOuter() {
        listener.onOuterClick(this);
    }

    protected void onCancelled() {
        listener.onCancel(this);
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}

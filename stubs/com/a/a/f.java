// Stand-in for the hint overlay library's builder (not served, kept under the short name the app
// calls): collects the hint, shows it over the activity, and shows a hint with a once-only id
// only once (the id is kept in the "BubbleShowCasePrefs" file).
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.hint.overlay.HintListener;
import com.hint.overlay.HintView;
import com.showcase.target.ShowcaseListener;
import com.showcase.target.ShowcaseView;

public class f {
    private final Activity activity;
    private View target;
    private Drawable image;
    private String title;
    private String description;
    private int titleSize;
    private int descriptionSize;
    private int color;
    private String onceId;
    private HintListener hintListener;
    private ShowcaseListener showcaseListener;

    public f(Activity activity) {
        this.activity = activity;
    }

    /** Target view. */
    public f a(View view) {
        target = view;
        return this;
    }

    /** Image. */
    public f a(Drawable drawable) {
        image = drawable;
        return this;
    }

    /** Title. */
    public f a(String text) {
        title = text;
        return this;
    }

    /** Description. */
    public f b(String text) {
        description = text;
        return this;
    }

    /** Title text size in sp. */
    public f b(int size) {
        titleSize = size;
        return this;
    }

    /** Description text size in sp. */
    public f c(int size) {
        descriptionSize = size;
        return this;
    }

    /** Background colour. */
    public f a(int value) {
        color = value;
        return this;
    }

    /** Once-only id: a hint with an id is shown only the first time. */
    public f c(String id) {
        onceId = id;
        return this;
    }

    public f setListener(HintListener listener) {
        hintListener = listener;
        return this;
    }

    public f setListener(ShowcaseListener listener) {
        showcaseListener = listener;
        return this;
    }

    public void show() {
        if (onceId != null) {
            SharedPreferences prefs = activity.getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE);
            if (prefs.getString(onceId, null) != null) return;
            prefs.edit().putString(onceId, onceId).apply();
        }
        ShowcaseView view = hintListener != null ? new HintView(activity, hintListener) : new ShowcaseView(activity, showcaseListener);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Placed once the screen is laid out, so the bubble sits below the target.
        decor.post(() -> {
            view.build(target, image, title, description, titleSize, descriptionSize, color);
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }
}

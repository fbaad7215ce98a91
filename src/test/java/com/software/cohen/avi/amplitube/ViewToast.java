/*
 * Replaces Toast.makeText under Robolectric. It builds the shadow's toast, then sets as its view a
 * LinearLayout holding a single TextView with the same text. Code that reads or adds to
 * toast.getView() therefore finds a view group whose first child is the message.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast with the LinearLayout view that Android gives apps targeting SDK 29
 * (AmpliTubeUtils.makeToast adds the logo to it); Robolectric's own toast has no view.
 * Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class ViewToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}

/*
 * Switches an activity between full-screen immersive display and normal display by setting system
 * UI flags on the window's decor view. For AudioThumbnailsActivity it also hides the toolbar,
 * dividers and floating button and lets the player container wrap its content; clearImmersive
 * reverses this by giving the player a fixed height and showing those views again.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ImmersiveMode
{
    /**
     * Ids absent from the current layout are skipped by setViewsVisibility.
     */
    private static final int[] hiddenViewIds = {
        R.id.toolbar,
        R.id.divider1,
        R.id.divider2,
        R.id.divider3,
        R.id.divider4,
        R.id.mainFloatingActionButton,
    };
    public static void applyImmersive(Activity activity)
    {
        final View rootView = activity.getWindow().getDecorView();
        hideSystemUi(rootView);
        if (activity instanceof AudioThumbnailsActivity)
        {
            setViewsVisibility(rootView, hiddenViewIds, View.GONE);
            resetViewHeight(rootView, R.id.playerFragmentRelativeLayout);
        }
    }
    private static void setPlayerHeight(Activity activity, View rootView, int viewId)
    {
        // Convert the dps to pixels, based on density scale
        final float scale = activity.getResources().getDisplayMetrics().density;
        // 200 dp in pixels, rounded: density 2.0 gives 400.5, truncated to 400; density 1.5 gives
        // 300.
        final int pixelHeight = (int) (200 * scale + 0.5f);
        View view = rootView.findViewById(viewId);
        // findViewById is not null-checked here, so the view must exist in the layout.
        view.getLayoutParams().height = pixelHeight;
        view.invalidate();
    }
    private static void hideSystemUi(View rootView)
    {
        /**
         * Set the IMMERSIVE_STICKY flag
         * Set the content to appear under the system bars so that the content
         * doesn't resize when the system bars hide and show.
         */
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
    private static void resetViewHeight(View rootView, int viewId)
    {
        View view = rootView.findViewById(viewId);
        // WRAP_CONTENT lets the player take its content's height while the surrounding views are
        // gone.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.invalidate();
    }
    private static void setViewsVisibility(View rootView, int[] viewIds, int visibility)
    {
        View v;
        for (int i = 0; i < viewIds.length; i++)
        {
            v = rootView.findViewById(viewIds[i]);
            if (v != null)
            {
                v.setVisibility(visibility);
                v.invalidate();
            }
        }
    }
    public static void clearImmersive(Activity activity)
    {
        final View rootView = activity.getWindow().getDecorView();
        showSystemUi(rootView);
        if (activity instanceof AudioThumbnailsActivity)
        {
            // The fixed height replaces the wrap set by applyImmersive before the hidden views
            // return.
            setPlayerHeight(activity, rootView, R.id.playerFragmentRelativeLayout);
            setViewsVisibility(rootView, hiddenViewIds, View.VISIBLE);
        }
    }
    private static void showSystemUi(View rootView)
    {
        /**
         * Clear the immersive flags and keep only the stable layout flag.
         */
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }
}

/*
 * Drives the app's launcher start in a single Robolectric test and reports what it shows. It
 * follows up to three launcher starts in a row, gives each one 2.5 seconds of main-looper time,
 * and keeps the last activity. It then lays the window's decor view out at the display size and
 * walks the view tree to print what a user would read. Finally it draws the same tree into a
 * bitmap saved as a PNG. The drawing step is guarded, so a runtime without native graphics still
 * prints the texts.
 */
package com.software.cohen.avi.amplitube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.SearchServer;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric as a first start does (cleanup, relaunch, splash), then prints the
 * screen's visible texts and writes a PNG of its window to target/start-screen.png. Run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before any read of amplitube.api.url, which the next line prints.
        SearchServer.shared();
        System.out.println("stand-in server: " + System.getProperty("amplitube.api.url"));
        Application app = RuntimeEnvironment.getApplication();
        // The system creates the manifest's Picasso provider at start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The launch intent comes from the package manager, so the first activity started is
        // whichever one the manifest marks as launcher. A null intent skips the loop entirely and
        // leaves activity null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The first start cleans up and relaunches the launcher: follow the relaunch.
        for (int i = 0; i < 3 && intent != null; i++) {
            System.out.println("starting " + intent.getComponent().getClassName());
            // Class.forName with asSubclass turns the component's class name into an Activity
            // class. A name that is not an Activity subclass throws ClassCastException.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        // The decor is measured EXACTLY at the display's width and height and laid out from 0,0.
        // This gives every view real bounds before the visibility checks and the drawing below.
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        print(decor);
        try {
            // Drawing needs the native graphics mode set on the class. Any Throwable from it is
            // caught below, including a linkage error, so the texts already printed still stand.
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target", "start-screen.png");
            // mkdirs creates the target folder when it is absent. Its result is ignored, so a
            // failure only surfaces when FileOutputStream opens the file.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== window picture: " + png.getAbsolutePath());
        } catch (Throwable noNativeGraphics) {
            System.out.println("=== no window picture here: " + noNativeGraphics);
        }
    }

    /** Visible texts in screen order; buttons without text show their word in brackets. */
    private static void print(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE. Returning here skips the
        // whole hidden subtree, children included.
        if (!view.isShown()) return;
        // A TextView with non-empty text prints its text. Buttons are TextViews, so a labelled
        // button prints its label plain. A clickable view with no text falls to the bracketed
        // content description, and a view with neither prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        // Children are visited depth first in child index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

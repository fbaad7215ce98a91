/*
 * Robolectric tests of the about screen. They register fake handler activities with the shadow
 * package manager so that the screen's share, mail and privacy intents can resolve. They then
 * click the screen's views and read each launched intent from the activity shadow. The first test
 * also shows that a share tap starts nothing while no handler exists. The second test shows that a
 * share hint appears over the decor view on first launch, that tapping it shares and records the
 * hint as shown, and that a second launch then shows no hint.
 */
package com.software.cohen.avi.amplitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.showcase.target.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Makes the device have an app that takes the intent. */
    private static void install(Intent intent) {
        // A ResolveInfo needs only an ActivityInfo with a package and class name for the shadow
        // package manager to return it as a match for this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Only the decor view's direct children are scanned, so a ShowcaseView nested deeper would not
     * be found. A null result means no hint is attached.
     */
    private static ShowcaseView findHint(AboutActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) return (ShowcaseView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void shareMailPrivacyAndBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View share = activity.findViewById(R.id.activityShareButton);

        // No app takes the share yet: the tap does nothing.
        share.performClick();
        // getNextStartedActivity returns null when nothing was launched, which proves the tap was
        // ignored.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both handlers are added only after the first tap: one for the plain-text share, and one
        // for the mailto intent that the about-us text sends later.
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        install(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        share.performClick();
        // getNextStartedActivity also removes the intent it returns, so each later call sees only
        // the launch that followed it.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only the store-link prefix is checked; the app id that follows is not.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        activity.findViewById(R.id.aboutUsTextView).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_url)), policy.getData());

        activity.findViewById(R.id.aboutBackButton).performClick();
        // The back button ends the screen instead of starting another activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareHintShowsOnceAndItsTargetShares() {
        // The share handler is installed before setup, so it already exists when the hint's target
        // is tapped.
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        ShowcaseView hint = findHint(activity);
        assertNotNull(hint);
        // The hint's first child is the tap area over the share button.
        hint.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AmpliTubeUtils.isShowCaseShown(activity, "10"));

        // The shown flag persists within the same application, so a fresh build of the screen
        // reads it and adds no hint.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertNull(findHint(again));
    }
}

/*
 * Shows the about screen: it tints its buttons, dividers and logo with the stored theme color,
 * loops a wave animation behind the logo, and points a tap-target showcase at the share button.
 * Clicks on the share button and on the showcase target both go through shareApp. The contact text
 * opens an email composer, the privacy text opens a browser, and the back button finishes the
 * activity. Theme color is read twice, once for the static views and once for the animation, and
 * both reads treat -1 as no color chosen.
 */
package com.software.cohen.avi.amplitube;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.showcase.target.ShowcaseListener;
import com.showcase.target.ShowcaseView;

public class AboutActivity extends AppCompatActivity {
    /**
     * With a stored value of -1 nothing is tinted, so every view keeps the colors given by the
     * layout.
     */
    private void applyThemeColor() {
        int color = AmpliTubePrefs.getThemeColor(getApplicationContext());

        if (-1 != color) {
            ImageButton logoButton = findViewById(R.id.activityLogoButton);
            logoButton.setColorFilter(color);

            ImageButton activityShareButton = findViewById(R.id.activityShareButton);
            activityShareButton.setColorFilter(color);

            View aboutDividerTopView = findViewById(R.id.aboutDividerTop);
            aboutDividerTopView.setBackgroundColor(color);

            ImageView imageView = findViewById(R.id.logoImageView);
            imageView.setColorFilter(color);

            View aboutDividerBottomView = findViewById(R.id.aboutDividerBottom);
            aboutDividerBottomView.setBackgroundColor(color);

            ImageButton aboutBackButton = findViewById(R.id.aboutBackButton);
            aboutBackButton.setColorFilter(color);

            // Ripple backgrounds need API 21 or later. Older devices still get the color filters
            // above, just without the themed ripple.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                activityShareButton.setBackground(AmpliTubeUtils.createRipple(color));
                aboutBackButton.setBackground(AmpliTubeUtils.createRipple(color));
            }
        }
    }

    /**
     * Ending the activity returns to the screen that launched it. The back button's listener calls
     * this.
     */
    public void closeAbout(View view) {
        finish();
    }

    public void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String messageToSend = "https://play.google.com/store/apps/details?id=com.example.amplitube";

        sendIntent.putExtra(Intent.EXTRA_TEXT, messageToSend);

        // Without a handling app, startActivity would throw ActivityNotFoundException, so the tap
        // does nothing instead.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Must run after setContentView, since every findViewById inside it needs the inflated
        // layout.
        applyThemeColor();

        // Alpha 80 out of 255 leaves the background at about 31% opacity.
        findViewById(R.id.aboutUsRelativeLayout).getBackground().setAlpha(80);

        // The showcase only highlights the share button. Tapping the target shares without
        // dismissing, a long click dismisses and then shares, and an outer tap or cancel only
        // dismisses.
        AmpliTubeUtils.buildTapTarget(AboutActivity.this, findViewById(R.id.activityShareButton),
                getResources().getDrawable(R.mipmap.megaphone_sb), "10", getString(R.string.showcase_share_application_title),
                getString(R.string.showcase_share_application_subtitle)).setListener(new ShowcaseListener() {
            @Override
            public void onTargetClick(ShowcaseView view) {
                shareApp();
            }

            @Override
            public void onOuterClick(ShowcaseView view) {
                view.dismiss();
            }

            @Override
            public void onCancel(ShowcaseView view) {
                view.dismiss();
            }

            @Override
            public void onTargetLongClick(ShowcaseView view) {
                view.dismiss();

                shareApp();
            }
        }).show();

        // Seven frames alternate 80 ms and 40 ms, so one cycle lasts 4×80 + 3×40 = 440 ms.
        // setOneShot(false) repeats it for as long as the activity shows.
        AnimationDrawable aniDrawable = new AnimationDrawable();
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_1), 80);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_2), 40);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_3), 80);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_4), 40);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_5), 80);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_6), 40);
        aniDrawable.addFrame(getResources().getDrawable(R.mipmap.about_wave_7), 80);
        int themeColor = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != themeColor) {
            // The ImageView's own color filter reaches only its source image, not this background,
            // so the animation needs its own tint. SRC_IN keeps each frame's alpha shape and fills
            // it with the theme color.
            aniDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        aniDrawable.setOneShot(false);

        ImageView imageView = findViewById(R.id.logoImageView);
        imageView.setBackgroundDrawable(aniDrawable);
        aniDrawable.start();

        findViewById(R.id.aboutUsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, with
                // recipient and subject prefilled.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "AmpliTube");

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.privacyPolicyTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address comes from a string resource, so it can change without touching
                // code.
                String url = getResources().getString(R.string.privacy_policy_url);

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        ImageButton aboutShareButton = findViewById(R.id.activityShareButton);
        aboutShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        ImageButton aboutBackButton = findViewById(R.id.aboutBackButton);
        aboutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAbout(view);
            }
        });
    }
}

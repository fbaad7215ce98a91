/*
 * Counts how often the dialog object is created and, from the tenth time on, asks for a star
 * rating unless a disabled flag is stored. The count and flag live in SharedPreferences named
 * after the package, so they persist between launches. The pressed button decides the follow-up: a
 * high rating opens the store listing, a low one opens an email draft, rating or declining
 * disables future prompts, and postponing resets the count.
 */
package com.software.cohen.avi.amplitube;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class RatingDialog implements DialogInterface.OnClickListener
{
    //-----Members-----//
    private AlertDialog dialog;
    private String  titleText   = null;
    private String  messageText = null;
    private SharedPreferences   prefs;
    private RatingBar           ratingBar;
    private TextView            textContent;
    private View                dialogView;
    private final Context       context;

    //-----Constructor-----//
    public RatingDialog(
            Context context)
    {
        this.context = context;
        prefs        = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Constructing the object is what counts an access, and it may show the dialog at once, so
        // the context must be able to host a dialog.
        incrementAccessCount();
    }

    /**
     * Builds the dialog with the set title and message, or with the default texts
     */
    private void buildDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RatingAlertDialogCustom);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent because the dialog supplies the container.
        this.dialogView = layoutInflater.inflate(R.layout.stars, null);
        final String title;
        if (titleText == null)
        {
            title = "Rate this app";
        }
        else
        {
            title = titleText;
        }
        final String message;
        if (messageText == null)
        {
            message =
            "If you enjoy using this app, would you mind taking a moment to rate it? It won't take more than a minute. Thank you for your support!";
        }
        else
        {
            message = messageText;
        }
        textContent = this.dialogView.findViewById(R.id.text_content);
        textContent.setText(message);
        ratingBar = this.dialogView.findViewById(R.id.ratingBar);
        // Not cancelable, so the dialog only closes through its three buttons, each routed to
        // onClick.
        dialog = builder.setIcon(R.mipmap.ic_launcher)
            .setCancelable(false).setTitle(title).setView(this.dialogView)
            .setNegativeButton("No, thanks", this).setPositiveButton("Rate now", this)
            .setNeutralButton("Later", this).create();
        // Buttons exist only once the dialog is shown, so the positive button is recolored in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialogInterface)
            {
                final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(context.getResources().getColor(R.color.orange));
            }
        });
    }

    /**
     * Sets the disabled flag in the SharedPreferences so that the rating dialog won't show again
     * until the application data is cleared or the app is installed again
     */
    private void disableRating()
    {
        // Writes to the same preferences file as prefs, so showIfEnabled sees the flag.
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("disabled", true);
        /**
         * Apply changes asynchronously instead of blocking calling thread
         * Won't guarantee that the value has been saved as in commit
         */
        editor.apply();
    }

    private void openPlayStore()
    {
        String packageName = context.getPackageName();
        try
        {
            // The store app's scheme is tried first; when no app handles it, the web page opens
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                                           + packageName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                              + packageName)));
        }
    }

    private void sendFeedback()
    {
        // SENDTO with a bare mailto URI limits the choice to email apps; the subject carries the
        // chosen rating, such as 3.0.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                             "AmpliTube User Feedback (" + ratingBar.getRating() + "-Star Rating)");
        // Without an email app nothing is started, so the feedback step does nothing.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(emailIntent);
        }
    }

    /**
     * Conditionally shows the {@code dialog} if corresponding
     * value in SharedPrefernces is false
     */
    private void showIfEnabled()
    {
        /**
         * Show dialog if the value for disabled key is false or not yet assigned
         */
        if (!prefs.getBoolean("disabled", false))
        {
            // buildDialog runs again here, replacing the dialog built in incrementAccessCount.
            buildDialog();
            dialog.show();
        }
    }

    /**
     * Builds the dialog, increments the access counter and shows the dialog
     * from the tenth access on
     */
    public void incrementAccessCount()
    {
        buildDialog();
        SharedPreferences.Editor editor = prefs.edit();
        // The count defaults to 0; a stored 9 becomes 10 and triggers the prompt, and every later
        // access prompts again until disabled or reset.
        int numOfAccess = prefs.getInt("numOfAccess", 0) + 1;
        editor.putInt("numOfAccess", numOfAccess);
        editor.apply();
        if (numOfAccess >= 10)
        {
            showIfEnabled();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // Ratings below 4, such as 3.5, lead to feedback; 4 or more go to the store.
            if (ratingBar.getRating() < 4)
            {
                sendFeedback();
            }
            else
            {
                openPlayStore();
            }
            // Either follow-up disables future prompts.
            disableRating();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            disableRating();
        }
        if (which == DialogInterface.BUTTON_NEUTRAL)
        {
            // Later resets the count to 0, so the prompt returns on the tenth access after this.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("numOfAccess", 0);
            editor.apply();
        }
        this.dialog.hide();
    }
}

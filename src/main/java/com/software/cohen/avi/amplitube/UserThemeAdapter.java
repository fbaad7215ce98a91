/*
 * Shows theme cards, each built from a string "<drawable id>##theme##<color>" split into a
 * background image and a color. Row 0 stands for the system default, rows 1 to 4 are system
 * themes, and later rows are user themes that can be deleted. Tapping a card saves its background
 * and color in AmpliTubePrefs and relaunches the app so the theme takes effect. The card whose
 * pair matches the saved one is drawn as selected.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UserThemeAdapter extends RecyclerView.Adapter<UserThemeAdapter.ThemeViewHolder> {
    /**
     * Each entry must be two integers around "##theme##": "5##theme##7" gives id 5 and color 7.
     */
    private List<String> themes;
    private MainActivity activity;

    public UserThemeAdapter(MainActivity activity, List<String> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.theme_card, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        holder.itemView.setBackground(
                activity.getResources().getDrawable(R.drawable.theme_view_selected));
        final String theme = themes.get(position);
        final int themeId = Integer.parseInt(theme.split("##theme##")[0]);
        final int themeColor = Integer.parseInt(theme.split("##theme##")[1]);
        String themeText = "";
        // Hidden first so a recycled user-theme view doesn't show its delete button on a system
        // row.
        holder.removeButton.setVisibility(View.GONE);
        if (position == 0)
            themeText = " System Default";
        else if (position < 5)
            themeText = " System Theme";
        else {
            themeText = " User Theme";

            // add option to delete user theme
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setColorFilter(themeColor);
            // Below Lollipop the delete button is shown but gets no ripple and no click handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.removeButton.setBackground(
                        AmpliTubeUtils.createRipple(themeColor));
                holder.removeButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The removed string is rebuilt from the parsed parts, so id 5 and
                                // color 7 give "5##theme##7".
                                AmpliTubePrefs.removeTheme(activity.getApplicationContext(),
                                        themeId + "##theme##" + themeColor);

                                themes.remove(position);
                                // Rebinding from the removed position on renumbers the later
                                // cards' "#n" labels and updates their positions.
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, themes.size());
                            }
                        });
            }
        }
        // The two-argument fromHtml exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.numberText.setText(Html.fromHtml("#" + (position + 1) + themeText, Html.FROM_HTML_MODE_LEGACY));
        else
            holder.numberText.setText(Html.fromHtml("#" + (position + 1) + themeText));

        // The theme id is a drawable resource that Picasso loads directly.
        Picasso.get()
                .load(themeId)
                .into(holder.thumbnail);
        holder.colorView.setBackgroundColor(themeColor);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            // apply the clicked theme
            public void onClick(View view) {
                // Row 0 saves -1 for both values, which the selection check below reads as the
                // system default.
                if (position == 0) {
                    AmpliTubePrefs.setThemeBackground(activity.getApplicationContext(), -1);
                    AmpliTubePrefs.setThemeColor(activity.getApplicationContext(), -1);
                } else {
                    AmpliTubePrefs.setThemeBackground(activity.getApplicationContext(), themeId);
                    AmpliTubePrefs.setThemeColor(activity.getApplicationContext(), themeColor);
                }
                // restart the app to change theme
                Intent i = activity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
                activity.finish();
            }
        });

        // update selected theme
        int selectedBackground = AmpliTubePrefs.getThemeBackground(activity.getApplicationContext());
        int selectedColor = AmpliTubePrefs.getThemeColor(activity.getApplicationContext());
        if ((selectedBackground == -1 && selectedColor == -1 && position == 0) || (selectedBackground == themeId && selectedColor == themeColor)) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView numberText;
        public ImageView thumbnail;
        public ImageView colorView;
        public ImageView removeButton;

        public ThemeViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            numberText = (TextView) view.findViewById(R.id.thumbnail_number);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            colorView = (ImageView) view.findViewById(R.id.thumbnailColor);
            removeButton = (ImageView) view.findViewById(R.id.removeThumbnail);
        }
    }
}

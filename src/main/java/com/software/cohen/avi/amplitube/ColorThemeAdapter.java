/*
 * Shows a horizontal list of background images, loaded by Picasso from resource ids, and lets the
 * user pick one. The highlighted row is tracked by selectedPosition: it starts at -1, is set on
 * the first bind that matches the saved background (or row 0 when that is -1), and is replaced on
 * click. A click also saves the choice in AmpliTubePrefs and rebinds every row so only one shows
 * as selected. Clicks do nothing until setListener has given a non-null listener.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the RecyclerView widget that lets the user
 * pick a theme background.
 */
public class ColorThemeAdapter extends RecyclerView.Adapter<ColorThemeAdapter.ImageViewHolder> {
    /**
     * Drawable resource ids, passed to Picasso as they are; the same ids are saved as the chosen
     * background.
     */
    private List<Integer> backgrounds;
    Context context;
    private SongClickListener listener;
    /**
     * Stays -1 until a row is matched or clicked; once set, later binds keep it rather than
     * matching again.
     */
    private int selectedPosition = -1;
    private Integer selectedBackground;

    public ColorThemeAdapter(List<Integer> backgrounds, Integer selectedBackground, Context context) {
        this.backgrounds = backgrounds;
        this.selectedBackground = selectedBackground;
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.horizontal_theme_list_item, parent, false);
        return new ImageViewHolder(view);
    }


    public void setListener(SongClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder viewHolder, final int position) {
        // Hides the spinner once the image arrives; on error the spinner stays visible.
        Callback picassoListener = new Callback() {
            @Override
            public void onSuccess() {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onError(Exception e) {}
        };

        Picasso.get()
                .load(backgrounds.get(position))
                .into(viewHolder.thumbnailImage, picassoListener);

        // A selectedBackground of -1 means no background has been chosen, so the first row is
        // highlighted.
        if (selectedPosition == -1 &&
                ((selectedBackground == -1 && position == 0) || selectedBackground.equals(backgrounds.get(position)))) {
            selectedPosition = position;
        }

        // Set on every bind, false included, because a recycled view keeps its old selected state.
        viewHolder.itemView.setSelected(selectedPosition == position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null){
                    AmpliTubePrefs.setThemeBackground(context,
                            backgrounds.get(position));
                    // Takes the holder's current adapter position; notifyDataSetChanged then
                    // rebinds all rows so the previous highlight clears.
                    selectedPosition = viewHolder.getAdapterPosition();
                    ColorThemeAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        CircularImageView thumbnailImage;
        ProgressBar progressBar;

        public ImageViewHolder(View view) {
            super(view);

            thumbnailImage = (CircularImageView) view.findViewById(R.id.idVideoImage);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBarPicasso);

            // set color theme
            int themeColor = AmpliTubePrefs.getThemeColor(context);
            // -1 means no theme color is saved, so the spinner keeps its default tint.
            if (-1 != themeColor)
                progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}

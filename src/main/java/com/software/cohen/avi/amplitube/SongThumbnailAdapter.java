/*
 * Binds AudioItem thumbnails into a horizontal RecyclerView. onCreateViewHolder inflates a card
 * through inflateViewHolder, and the holder tints its spinner with the saved theme color.
 * onBindViewHolder loads each thumbnail with Picasso, hides the spinner once the image arrives and
 * forwards taps to the registered SongClickListener together with the full list.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SongThumbnailAdapter extends RecyclerView.Adapter<SongThumbnailAdapter.ThumbnailViewHolder> {
    Context context;
    private List<AudioItem> songs;
    private SongClickListener clickListener;

    public SongThumbnailAdapter(List<AudioItem> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    /**
     * Inflates the item views
     */
    public ThumbnailViewHolder inflateViewHolder(ViewGroup parent, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_item, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    public void setOnSongClickListener(SongClickListener listener) {
        clickListener = listener;
    }

    /**
     * Loads the thumbnail and sets the click listener for each horizontal item view card
     */
    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {

        // The spinner is hidden only on success; when a load fails it stays visible.
        Callback picassoListener = new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // do nothing
            }
        };

        RequestCreator request = null;
        String thumbnailUrl = songs.get(position).getThumbnailUrl();
        // Songs without a thumbnail URL show the bundled logo instead.
        if (null == thumbnailUrl) {
            request = Picasso.get().load(R.mipmap.logo_thumbnail);
        } else {
            request = Picasso.get().load(songs.get(position).getThumbnailUrl());
        }

        request.into(holder.thumbnail, picassoListener);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener is set; the listener gets the whole list and
                // the bound position.
                if (null != clickListener) {
                    clickListener.onSongClick(songs, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        CircularImageView thumbnail;
        ProgressBar progressBar;
        TextView nameText;

        /**
         * @param itemView - assigns each XML element to its unique id
         */
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.idVideoImage);
            nameText = itemView.findViewById(R.id.idVideoName);
            progressBar = itemView.findViewById(R.id.progressBarPicasso);

            // The holder is an inner class, so it reads the adapter's context; -1 means no theme
            // color is saved and the default spinner color is kept.
            int color = AmpliTubePrefs.getThemeColor(context);
            if (-1 != color) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}

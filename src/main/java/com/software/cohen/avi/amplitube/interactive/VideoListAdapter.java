/*
 * Binds a list of AudioItems to card views in a RecyclerView grid: onCreateViewHolder inflates a
 * video_card layout into a VideoViewHolder, and onBindViewHolder fills in its number, title,
 * artist, publish date and thumbnail. Tapping a card shows the activity's progress bar, starts
 * AudioThumbnailsActivity with activityType 2 and the card's position as selectedIndex, then
 * finishes the hosting InteractiveMainActivity. The list is kept by reference, so its order at
 * bind time decides which item each position shows.
 */
package com.software.cohen.avi.amplitube.interactive;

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

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.AudioThumbnailsActivity;
import com.software.cohen.avi.amplitube.R;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * The owning screen, used on a card click to show progress, start the next activity and finish
     * itself.
     */
    private InteractiveMainActivity activity = null;
    private List<AudioItem> videos;

    /**
     * Holds the card's child views, looked up once when the holder is created, so binding does not
     * search for them again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView thumbnail;
        public TextView thumbnailNumber, title, artist, date;

        public VideoViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            thumbnailNumber = view.findViewById(R.id.thumbnail_number);
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.artist);
            date = view.findViewById(R.id.date);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public VideoListAdapter(InteractiveMainActivity activity, List<AudioItem> videos) {

        this.activity = activity;
        this.videos = videos;
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_card, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates a VideoViewHolder.
        bindViewHolder((VideoViewHolder) holder, position);
    }

    public void bindViewHolder(VideoViewHolder holder, final int position) {

        AudioItem video = videos.get(position);


        // Position 0 is labeled #1; the number, title and artist are parsed as HTML, with the flag
        // overload on API 24 and later and the older overload before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.thumbnailNumber.setText(Html.fromHtml("#" + (position+1), Html.FROM_HTML_MODE_LEGACY));
            holder.title.setText(Html.fromHtml(video.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            holder.artist.setText(Html.fromHtml(video.getArtistName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.thumbnailNumber.setText(Html.fromHtml("#" + (position+1)));
            holder.title.setText(Html.fromHtml(video.getTitle()));
            holder.artist.setText(Html.fromHtml(video.getArtistName()));
        }

        // publishTime is read as epoch milliseconds and formatted as day-month-year in the
        // device's default time zone.
        Timestamp timestamp = new Timestamp(video.getPublishTime());
        // A new formatter is made on every bind, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String publishDate = sdf.format(timestamp);
        String dateStr = "Published at " + publishDate;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.date.setText(Html.fromHtml(dateStr, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.date.setText(Html.fromHtml(dateStr));
        }


        // An item without a thumbnail URL shows the bundled logo, so a recycled card never keeps
        // the previous item's image.
        if (video.getThumbnailUrl() != null) {
            Picasso.get()
                    .load(video.getThumbnailUrl())
                    .into(holder.thumbnail);
        } else {
            Picasso.get()
                    .load(R.mipmap.logo_thumbnail)
                    .into(holder.thumbnail);
        }

        // click opens the thumbnails screen at this item
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showProgress();
                Intent thumbnailsActivityIntent = new Intent(activity, AudioThumbnailsActivity.class);
                thumbnailsActivityIntent.putExtra("activityType", 2);
                thumbnailsActivityIntent.putExtra("initiateNewActivity", true);
                // position is the adapter position captured at bind time and is passed as
                // selectedIndex.
                thumbnailsActivityIntent.putExtra("selectedIndex", position);
                activity.startActivity(thumbnailsActivityIntent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createVideoViewHolder, the only holder type this adapter creates.
        return createVideoViewHolder(parent, viewType);
    }
}

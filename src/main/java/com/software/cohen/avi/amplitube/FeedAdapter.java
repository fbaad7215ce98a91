/*
 * Renders one feed row per AudioItem: it fills title, artist and album as HTML, loads the
 * thumbnail with Picasso, and writes a rank and publish-date line tinted with the theme colour.
 * Each row's menu button opens a popup menu. The chosen action goes to the item-action listener
 * inherited from AudioAdapter as a numeric code, together with the row position. A recycled view
 * is reused when the list supplies one, and every field and listener is set again on each bind.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FeedAdapter extends AudioAdapter {

    public FeedAdapter(Context context, List<AudioItem> items) {
        super(context, items);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final AudioItem item = getItem(position);

        // A recycled row is reused as it is; only a null view causes inflation, so every text,
        // image and listener below must be set again here rather than assumed.
        View feedItemView = view;
        if (null == feedItemView) {
            feedItemView =
                    LayoutInflater.from(getContext()).inflate(R.layout.single_feed_item, viewGroup, false);
        }

        final ImageView button = feedItemView.findViewById(R.id.menu_button);
        // The listener captures the final position, so it is replaced on each bind; otherwise a
        // recycled row would act on the item it showed earlier.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper wrapper =
                        new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle);
                PopupMenu popupMenu = new PopupMenu(wrapper, button);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_feed,
                        popupMenu.getMenu());
                // Menu titles are set again from string resources passed through
                // AmpliTubeUtils.alignStart, replacing the titles from the menu resource.
                popupMenu.getMenu().findItem(R.id.share_from__playlist_popup).setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_share_from__playlist)));
                popupMenu.getMenu().findItem(R.id.add_to_board_from__playlist_popup).setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_add_to_board_from__playlist)));
                popupMenu.getMenu().findItem(R.id.add_playlist_popup).setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_add_playlist)));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();

                        // Codes sent are 1 for add to playlist, 2 for add to board and 3 for
                        // share; choosing share on the third row calls onItemAction(2, 3). Other
                        // items, or a missing listener, still consume the click by returning true.
                        if (null != getOnItemActionListener()) {
                            if (itemId == R.id.add_playlist_popup) {
                                getOnItemActionListener().onItemAction(position, 1);
                            } else if (itemId == R.id.add_to_board_from__playlist_popup) {
                                getOnItemActionListener().onItemAction(position, 2);
                            } else if (itemId == R.id.share_from__playlist_popup) {
                                getOnItemActionListener().onItemAction(position, 3);
                            } else {
                                return true;
                            }
                        }

                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        TextView titleView = feedItemView.findViewById(R.id.title);
        CircularImageView imageView = feedItemView.findViewById(R.id.feed_thumbnail);

        // The flag form of fromHtml needs API 24; older devices use the one-argument form. The
        // title is parsed as HTML, so tags and entities in it are rendered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleView.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleView.setText(Html.fromHtml(item.getTitle()));
        }

        RequestCreator request;
        // Without a thumbnail URL the bundled logo is shown instead.
        if (null == item.getThumbnailUrl()) {
            request = Picasso.get().load(R.mipmap.logo_thumbnail);
        } else {
            request = Picasso.get().load(item.getThumbnailUrl());
        }

        // Picasso loads asynchronously and replaces any earlier request for the same ImageView, so
        // a recycled row does not keep its old image.
        request.into(imageView);

        // Rows with no artist show the app name on the artist line.
        String artistName = "AmpliTube";
        if (null != item.getArtistName()) {
            artistName = item.getArtistName();
        }

        TextView artistView = feedItemView.findViewById(R.id.artist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            artistView.setText(Html.fromHtml(artistName, Html.FROM_HTML_MODE_LEGACY));
        } else {
            artistView.setText(Html.fromHtml(artistName));
        }

        TextView albumView = feedItemView.findViewById(R.id.album);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            albumView.setText(Html.fromHtml(item.getAlbumName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            albumView.setText(Html.fromHtml(item.getAlbumName()));
        }

        TextView extraView = feedItemView.findViewById(R.id.extra_content);

        // getPublishTime is read as milliseconds since the epoch, which is what Timestamp takes;
        // the pattern writes day, month and four-digit year separated by dashes, in the default
        // time zone.
        Timestamp stamp = new Timestamp(item.getPublishTime());
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        String extraContent = "";

        // A theme colour of -1 is treated as unset, and the rank then falls back to the fixed
        // #b3003b.
        int resolvedColor = AmpliTubePrefs.getThemeColor(getContext());
        if (-1 != resolvedColor) {
            String hexColor = AmpliTubeUtils.toHexColor(resolvedColor);

            // Shows the rank as position + 1 (position 0 gives "#1"), then a bullet (&#8226;) and
            // the formatted date.
            extraContent += "<font color='" + hexColor + "'><b>#" + (position + 1) + "</b></font>" + " &#8226;  Published at " + format.format(stamp);
        } else {
            extraContent += "<font color='#b3003b'><b>#" + (position + 1) + "</b></font>" + " &#8226;  Published at " + format.format(stamp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            extraView.setText(Html.fromHtml(extraContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            extraView.setText(Html.fromHtml(extraContent));
        }

        return feedItemView;
    }
}

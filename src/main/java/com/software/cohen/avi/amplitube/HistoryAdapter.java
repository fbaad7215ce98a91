/*
 * Binds play-history rows: each row shows an HTML-rendered title, artist and last-played date, a
 * rank with a view count, a thumbnail with an optional duration badge, and an overflow button.
 * Tapping that button opens a themed popup menu whose choices go to the listener inherited from
 * AudioAdapter as a numeric action code plus the row position, leaving the handling to whoever
 * registered it.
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
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryAdapter extends AudioAdapter
{
    public HistoryAdapter(Context context, List<AudioItem> audio)
    {
        super(context, audio);
    }
    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final AudioItem item = getItem(position);
        // Recycled row views are reused as they are; every field below is set on each call so
        // nothing from an earlier item survives.
        if (convertView == null)
        {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.single_history_item, parent, false);
        }
        final ImageView menuButton = convertView.findViewById(R.id.history_menu_button);
        // The click listener is replaced on every bind, so it captures the position this row
        // currently shows.
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Wrapping the context in the popup style themes the menu without changing the
                // activity's theme.
                final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle);
                final PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, menuButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup_history, popupMenu.getMenu());
                MenuItem aboutCurrentTube = popupMenu.getMenu().findItem(R.id.about_current_tube_popup_history);
                aboutCurrentTube.setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_about_current_tube)));
                // The about entry is forced visible; the other entries keep the visibility the
                // menu resource gives them.
                aboutCurrentTube.setVisible(true);
                MenuItem shareFromPlaylist = popupMenu.getMenu().findItem(R.id.share_from__playlist_popup_history);
                shareFromPlaylist.setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_share_from__playlist)));
                MenuItem addToBoard = popupMenu.getMenu().findItem(R.id.add_to_board_from__playlist_popup_history);
                addToBoard.setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_add_to_board_from__playlist)));
                final MenuItem addPlaylist = popupMenu.getMenu().findItem(R.id.add_playlist_popup_history);
                addPlaylist.setTitle(AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_add_playlist)));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem menuItem)
                    {
                        int id = menuItem.getItemId();
                        // Action codes are 1 add to playlist, 2 add to board, 3 share, 4 about;
                        // with no listener the click is still consumed.
                        if (getOnItemActionListener() != null)
                        {
                            if (id == R.id.add_playlist_popup_history)
                            {
                                getOnItemActionListener().onItemAction(position, 1);
                            }
                            else if (id == R.id.add_to_board_from__playlist_popup_history)
                            {
                                getOnItemActionListener().onItemAction(position, 2);
                            }
                            else if (id == R.id.share_from__playlist_popup_history)
                            {
                                getOnItemActionListener().onItemAction(position, 3);
                            }
                            else if (id == R.id.about_current_tube_popup_history)
                            {
                                getOnItemActionListener().onItemAction(position, 4);
                            }
                            return true;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        final TextView title = convertView.findViewById(R.id.history_title);
        final TextView channelName = convertView.findViewById(R.id.history_artist);
        final TextView timeStamp = convertView.findViewById(R.id.history_date);
        final TextView views = convertView.findViewById(R.id.history_extra_content);
        final ImageView thumbnailView = convertView.findViewById(R.id.history_thumbnail);
        final TextView duration = convertView.findViewById(R.id.history_thumbnail_duration);
        // On N and later the legacy mode flag is passed explicitly; older releases only offer the
        // one-argument fromHtml.
        title.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(item.getTitle()));
        channelName.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getArtistName(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(item.getArtistName()));
        // getCreatedTime is read as epoch milliseconds, as the Timestamp constructor expects.
        Timestamp ts = new Timestamp(item.getCreatedTime());
        // The pattern formats day-month-year in the device's default time zone, so the shown day
        // can differ between devices.
        String date = "Last played at " + new SimpleDateFormat("dd-MM-yyyy").format(ts);
        timeStamp.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(date, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(date));
        String countText;
        final int color = AmpliTubePrefs.getThemeColor(getContext());
        // -1 means no theme color was chosen and selects the fixed fallback color; otherwise the
        // theme color is converted to hex for the font tag.
        if (-1 != color)
        {
            // The rank is the 1-based position, so position 4 shows #5; item.getPosition() is
            // displayed as the view count, joined by HTML character entities.
            countText = ("<font color='" + AmpliTubeUtils.toHexColor(color) + "'><b>#" + (position + 1) + "</b></font> &#8226; &#9733; " + item.getPosition() + " views");
        }
        else
        {
            countText = ("<font color='#b3003b'><b>#" + (position + 1) + "</b></font> &#8226; &#9733; " + item.getPosition() + " views");        }
        views.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(countText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(countText));
        // Items without a thumbnail URL load the bundled logo, so the image view always gets a
        // request.
        final RequestCreator thumbnail = item.getThumbnailUrl() == null ?  Picasso.get().load(R.mipmap.logo_thumbnail) : Picasso.get().load(item.getThumbnailUrl());
        thumbnail.into(thumbnailView);
        // Visibility is set in both branches because a recycled row may still carry the other
        // state.
        if (item.getDurationText() != null)
        {
            duration.setText(item.getDurationText());
            duration.setVisibility(View.VISIBLE);
        }
        else
        {
            duration.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Renders each audio item as a list row with a thumbnail, title, artist, album, optional duration
 * and a numbered date line, and attaches a popup menu to each row. A menu choice goes to the
 * inherited action listener as the row position plus a numeric action code. The mode and playlist
 * key given at construction, together with the inherited removable flag, decide which menu entries
 * appear and whether the date line shows the download time or the publish time.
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

public class AudioListAdapter extends AudioAdapter {
  private String playlistKey;
  private int mode;

  public AudioListAdapter(Context context, int mode, String playlistKey, List<AudioItem> tracks) {
    super(context, tracks);
    this.mode = mode;
    this.playlistKey = playlistKey;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final AudioItem item = getItem(position);

    // Row views are recycled, so every field below, including the duration visibility and the
    // click listener, must be set on each call or values from another row remain.
    if (convertView == null) {
      convertView =
          LayoutInflater.from(getContext()).inflate(R.layout.single_audio_item, parent, false);
    }

    final ImageView menuButton = convertView.findViewById(R.id.menu_button);
    // The listener is replaced on each bind so that the captured position belongs to the current
    // row.
    menuButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Wrapping the context with PopupMenuStyle styles the popup without changing the
            // host's theme.
            Context wrapper =
                new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle);

            PopupMenu popup = new PopupMenu(wrapper, menuButton);

            popup.getMenuInflater().inflate(R.menu.menu_popup_add_to_playlist, popup.getMenu());

            MenuItem remove = popup.getMenu().findItem(R.id.remove_from__playlist_popup);

            remove.setTitle(
                AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_remove_from__playlist)));

            MenuItem addToBoard = popup.getMenu().findItem(R.id.add_to_board_from__playlist_popup);

            addToBoard.setTitle(
                AmpliTubeUtils.alignStart(
                    getContext()
                        .getResources()
                        .getString(R.string.menu_add_to_board_from__playlist)));

            // In mode 0, a key containing "!!!##!!!" hides add-to-board; any other key hides
            // remove unless it contains "###!!###". Mode 3 always hides remove, and other modes
            // keep both entries. The removable flag can still hide remove afterwards in any mode.
            if (mode == 0) {
              if (playlistKey.contains("!!!##!!!")) {
                addToBoard.setVisible(false);
              } else {
                if (!playlistKey.contains("###!!###")) {
                  remove.setVisible(false);
                }
              }
            } else if (mode == 3) {
              remove.setVisible(false);
            }

            if (!getRemovable()) {
              remove.setVisible(false);
            }

            MenuItem share = popup.getMenu().findItem(R.id.share_from__playlist_popup);

            share.setTitle(
                AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_share_from__playlist)));

            MenuItem addPlaylist = popup.getMenu().findItem(R.id.add_playlist_popup);

            addPlaylist.setTitle(
                AmpliTubeUtils.alignStart(getContext().getResources().getString(R.string.menu_add_playlist)));

            popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                  @Override
                  public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // The listener is looked up at click time, so it may be set after rows are
                    // built; with none set, the click is consumed without action. Action codes: -1
                    // remove, 1 add to playlist, 2 add to board, 3 share.
                    if (getOnItemActionListener() != null) {
                      if (id == R.id.remove_from__playlist_popup) {
                        getOnItemActionListener().onItemAction(position, -1);
                      } else if (id == R.id.add_playlist_popup) {
                        getOnItemActionListener().onItemAction(position, 1);
                      } else if (id == R.id.add_to_board_from__playlist_popup) {
                        getOnItemActionListener().onItemAction(position, 2);
                      } else if (id == R.id.share_from__playlist_popup) {
                        getOnItemActionListener().onItemAction(position, 3);
                      }
                    }
                    return true;
                  }
                });

            popup.show();
          }
        });

    TextView title = convertView.findViewById(R.id.title);
    TextView artistName = convertView.findViewById(R.id.artist);
    TextView albumName = convertView.findViewById(R.id.album);
    ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
    TextView duration = convertView.findViewById(R.id.thumbnail_duration);
    TextView publishedAt = convertView.findViewById(R.id.extra_content);

    // The Html.fromHtml overload that takes a mode flag exists from Android N onward; older
    // versions use the single-argument form, so each HTML text field repeats this branch.
    title.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(item.getTitle()));

    artistName.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(item.getArtistName(), Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(item.getArtistName()));

    albumName.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(item.getAlbumName(), Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(item.getAlbumName()));

    // Falls back to the bundled logo image when the item has no thumbnail URL.
    RequestCreator requestCreator =
        item.getThumbnailUrl() == null
            ? Picasso.get().load(R.mipmap.logo_thumbnail)
            : Picasso.get().load(item.getThumbnailUrl());

    requestCreator.into(thumbnail);

    // Setting VISIBLE explicitly matters because a recycled view may have been hidden for an
    // earlier row.
    if (item.getDurationText() != null) {
      duration.setText(item.getDurationText());
      duration.setVisibility(View.VISIBLE);
    } else {
      duration.setVisibility(View.GONE);
    }

    // These two keys show the download time; every other key shows the publish time.
    boolean isDownloadPlaylist =
        playlistKey.equals("##downloads##")
            || playlistKey.equals("Shared with me###!!###");

    // The chosen long is treated as milliseconds since the epoch and formatted as day-month-year
    // in the default time zone.
    Timestamp time =
        new Timestamp(
            isDownloadPlaylist ? item.getDownloadTime() : item.getPublishTime());

    String timeStamp = new SimpleDateFormat("dd-MM-yyyy").format(time);

    // A value of -1 means no theme color is stored, so the fixed default color is used for the row
    // number.
    int selectedTheme = AmpliTubePrefs.getThemeColor(getContext());

    // Example: the row at position 2 of a download list gets a bold colored "#3", a bullet entity,
    // then " Downloaded at " and the date.
    String extraText =
        (selectedTheme != -1
            ? "<font color='"
            + AmpliTubeUtils.toHexColor(selectedTheme)
            + "'><b>#"
            + (position + 1)
            + "</b></font>"
            + " &#8226; "
            + (isDownloadPlaylist ? " Downloaded at " : " Published at ")
            + timeStamp
            : "<font color='#b3003b'><b>#"
            + (position + 1)
            + "</b></font>"
            + " &#8226; "
            + (isDownloadPlaylist ? " Downloaded at " : " Published at ")
            + timeStamp);

    // Only the exact "##downloads##" key appends " to " plus the item's playlist name; the shared
    // key uses the download time but gets no suffix.
    publishedAt.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(
            playlistKey.equals("##downloads##")
                ? (extraText + " to " + item.getPlaylistName())
                : extraText,
            Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(
            playlistKey.equals("##downloads##")
                ? (extraText + " to " + item.getPlaylistName())
                : extraText));

    return convertView;
  }
}

/*
 * Robolectric tests of the track-list screen in its search, starred, playlist and restore modes.
 * Each test fetches tracks through SearchTask from the shared search server and puts them in
 * PlaybackSessionHolder. It then launches the activity with the extras that mode reads and drives
 * its rows, popup menus and dialogs. Saving, deleting, paging and exporting finish on other
 * threads, so waitFor alternates idling the main looper with short sleeps until a condition holds.
 * setUp resets the process state and releases the holder's session before every test, so no test
 * sees items left by another.
 */
package com.software.cohen.avi.amplitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.software.cohen.avi.amplitube.fragments.AudioPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import standin.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class AudioThumbnailsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The shared search server is obtained before anything queries it.
        SearchServer.shared();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        // Releasing the session clears any items or playback left by the previous test; without it
        // the restore case could find a session.
        PlaybackSessionHolder.getInstance().release();
    }

    /** The first page of a search, fetched the way EditArtistsActivity's SearchTask does. */
    private SearchTask search(String query) {
        // loadPage fetches the first page on the calling thread, with no context and no page
        // token, so the tracks can be read as soon as it returns.
        SearchTask task = new SearchTask(null, query, null);
        task.loadPage();
        return task;
    }

    /** Starts the screen as MainActivity and EditArtistsActivity do: extras plus the holder's items. */
    private AudioThumbnailsActivity open(Intent intent, List<AudioItem> items) {
        // The screen reads its tracks from the holder rather than from the intent. Passing null
        // leaves the holder empty, which is the case the closing test relies on.
        PlaybackSessionHolder.getInstance().setRecentItems(items);
        return Robolectric.buildActivity(AudioThumbnailsActivity.class, intent).setup().get();
    }

    private AudioThumbnailsActivity openSearch(SearchTask first) {
        Intent intent = new Intent(app, AudioThumbnailsActivity.class);
        // The page from the first fetch becomes the token the screen uses to load the next page
        // once the list is scrolled near its end.
        intent.putExtra("selection", first.getQuery());
        intent.putExtra("nextPageToken", first.getPage());
        return open(intent, first.getTracks());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms each, about ten seconds in all. The final assert fails the
        // test if the condition never became true.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** A playlist's stored tracks, read the way MainActivity opens a playlist. */
    private static List<AudioItem> playlist(AudioThumbnailsActivity activity, String key) throws Exception {
        SearchTask task = new SearchTask(activity, key, null);
        // An empty listener is set before execute; the tracks are read from the task once its
        // status is FINISHED, not from the callback.
        task.listener = result -> { };
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.getTracks();
    }

    private static ListView list(AudioThumbnailsActivity activity) {
        return activity.findViewById(R.id.videos_listview);
    }

    private static View row(AudioThumbnailsActivity activity, int position) {
        ListView listView = list(activity);
        // Passing a null convertView makes the adapter inflate a fresh row bound to that position,
        // whether or not the row is on screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    /** Scrolls a screen down as a finger does; each row then shown has its duration label exactly when its track has one. */
    private static void scrollAndCheckDurations(ListView listView, int durationId) {
        // The callers cleared the first track's duration, so the top row must start with its
        // duration label hidden.
        assertEquals(View.GONE, listView.getChildAt(0).findViewById(durationId).getVisibility());
        // Scrolling by one full height makes the list recycle rows for new positions. A row
        // rebound from the hidden first row that kept GONE would fail the check below.
        listView.scrollListBy(listView.getHeight());
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Children are matched to items by adding the first visible position, because child
            // indexes restart at zero after scrolling.
            AudioItem track = (AudioItem) listView.getItemAtPosition(listView.getFirstVisiblePosition() + i);
            assertEquals(track.getDurationText() != null, listView.getChildAt(i).findViewById(durationId).getVisibility() == View.VISIBLE);
        }
    }

    /** Opens a row's popup menu and picks the item with the given id. */
    private static void pick(View row, int buttonId, int itemId) {
        row.findViewById(buttonId).performClick();
        // The latest popup is the one the click just opened. Calling its item listener directly
        // picks the item without the menu ever being shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void searchShowsTitlesAndLoadsTheNextPageNearTheEnd() throws Exception {
        SearchTask first = search("velvet harbor");
        assertEquals(10, first.getTracks().size());
        AudioThumbnailsActivity activity = openSearch(first);
        TextView title = row(activity, 0).findViewById(R.id.title);
        assertEquals(first.getTracks().get(0).getTitle(), title.getText().toString());

        ListView listView = list(activity);
        // Selecting index 9, the last row of the 10-track first page, counts as near the end. The
        // second page then arrives asynchronously, so the test waits for 10 + 10 = 20 rows.
        listView.setSelection(9);
        waitFor(() -> listView.getCount() == 20);
        TextView eleventh = row(activity, 10).findViewById(R.id.title);
        // Page "1" is fetched directly so the eleventh row can be compared with that page's first
        // track.
        SearchTask second = new SearchTask(null, "velvet harbor", "1");
        second.loadPage();
        assertEquals(second.getTracks().get(0).getTitle(), eleventh.getText().toString());
    }

    @Test
    public void rowsScrolledIntoViewShowTheirDuration() throws Exception {
        // The first track came without a duration; its row is rebound below as the list scrolls.
        SearchTask first = search("velvet harbor");
        first.getTracks().get(0).setDurationText(null);
        scrollAndCheckDurations(list(openSearch(first)), R.id.thumbnail_duration);

        List<AudioItem> tracks = search("luna marsh").getTracks();
        tracks.get(0).setDurationText(null);
        // Each track is recorded once and the first one again, so it has the highest count and
        // sits at the top with its duration cleared.
        for (AudioItem track : tracks) AmpliTubePrefs.recordMostWanted(app, track);
        AmpliTubePrefs.recordMostWanted(app, tracks.get(0)); // played twice: first in the starred list
        Intent intent = new Intent(app, AudioThumbnailsActivity.class);
        // activityType 1 with the "##star##" selection opens the starred layout, whose rows use
        // the history_ view ids.
        intent.putExtra("activityType", 1);
        intent.putExtra("selection", "##star##");
        scrollAndCheckDurations(list(open(intent, AmpliTubePrefs.getMostWanted(app))), R.id.history_thumbnail_duration);
    }

    @Test
    public void refineLabelPlaysThatRow() throws Exception {
        // The system's part: the player service exists and answers the fragment's bind.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // Registering this service's binder makes the fragment's bindService connect to this very
        // instance, so its player can be inspected afterwards.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        SearchTask first = search("copper foxes");
        AudioThumbnailsActivity activity = openSearch(first);
        AutoCompleteTextView searchView = activity.findViewById(R.id.menuSearchAutoCompleteTextView);
        searchView.requestFocus();
        // Typing "#4" narrows the suggestions to a single entry. DPAD_DOWN highlights it and ENTER
        // picks it, which selects the row at zero-based position 3.
        searchView.setText("#4");
        waitFor(() -> searchView.getAdapter().getCount() == 1);
        searchView.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            searchView.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            searchView.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The fragment starts the service, which must run its start before the bind connects.
        Intent started = null;
        // Up to 200 single main-looper tasks are run until the fragment's startService call is
        // recorded. Robolectric only records that call, so onStartCommand is invoked by hand
        // before idling lets the bind connect.
        for (int i = 0; i < 200 && (started = shadowOf(app).getNextStartedService()) == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(started);
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, started.getIntExtra("selectedIndex", -1));
        assertEquals(3, list(activity).getCheckedItemPosition());
        // The search field is emptied once the row has been picked.
        assertEquals("", searchView.getText().toString());
        assertEquals(3, service.getPlayer().getCurrentWindowIndex());
        // Destroying the service releases its player so it does not carry into the next test.
        service.onDestroy();
    }

    @Test
    public void starredListShowsPlayCountsAndAbout() throws Exception {
        List<AudioItem> tracks = search("luna marsh").getTracks();
        // Track 1 is recorded twice and track 0 once, so row 0 shows track 1 with "2 views" and
        // row 1 shows "1 views".
        AmpliTubePrefs.recordMostWanted(app, tracks.get(0));
        AmpliTubePrefs.recordMostWanted(app, tracks.get(1));
        AmpliTubePrefs.recordMostWanted(app, tracks.get(1));
        Intent intent = new Intent(app, AudioThumbnailsActivity.class);
        intent.putExtra("activityType", 1);
        intent.putExtra("selection", "##star##");
        AudioThumbnailsActivity activity = open(intent, AmpliTubePrefs.getMostWanted(app));

        View top = row(activity, 0);
        assertEquals(tracks.get(1).getTitle(), ((TextView) top.findViewById(R.id.history_title)).getText().toString());
        assertTrue(((TextView) top.findViewById(R.id.history_extra_content)).getText().toString().endsWith("2 views"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.history_extra_content)).getText().toString().endsWith("1 views"));

        pick(top, R.id.history_menu_button, R.id.about_current_tube_popup_history);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(tracks.get(1).getSourceUrl(), ((TextView) about.findViewById(R.id.tubeDescriptionHeaderText)).getText().toString());
        assertEquals(tracks.get(1).getFormat(), ((TextView) about.findViewById(R.id.tubeDescriptionTextView)).getText().toString());
        // The approve button dismisses the about dialog.
        about.findViewById(R.id.approveTubeDescription).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void addToPlaylistNeedsANameThenSavesTheAudioAndAddsToAnExistingOne() throws Exception {
        SearchTask first = search("kestrel lane");
        AudioThumbnailsActivity activity = openSearch(first);

        pick(row(activity, 0), R.id.menu_button, R.id.add_playlist_popup);
        // The dialog is shown only after work off the main thread, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name sets the input layout's error and keeps the dialog open.
        dialog.findViewById(R.id.addToNewPlaylist).performClick();
        TextInputLayout nameLayout = dialog.findViewById(R.id.addPlaylistNameValueInputLayout);
        assertEquals("At least one field is required", String.valueOf(nameLayout.getError()));

        ((TextView) dialog.findViewById(R.id.addPlaylistNameValueTextView)).setText("Road trip");
        dialog.findViewById(R.id.addToNewPlaylist).performClick();
        waitFor(() -> !dialog.isShowing());
        // Saving to the new playlist writes the track's audio into the media folder under the
        // app's files directory; after one add it holds exactly one non-empty entry.
        File[] media = new File(app.getFilesDir(), "media").listFiles();
        assertEquals(1, media.length);
        assertTrue(media[0].length() > 0);
        // An empty filter matches every entry, and the new playlist is listed under its name plus
        // the suffix used throughout these keys.
        assertTrue(AmpliTubePrefs.findArtistsContaining(app, "").contains("Road trip###!!###"));

        pick(row(activity, 1), R.id.menu_button, R.id.add_playlist_popup);
        // The test waits until a different dialog instance becomes the latest one, because the
        // first dialog object is still tracked.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        PowerSpinnerView spinner = second.findViewById(R.id.addFromExistingPlaylistSpinner);
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the only existing playlist, the one created above, so picking it adds the
        // second track there.
        spinner.getSpinnerRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> !second.isShowing());
        assertEquals(2, playlist(activity, "Road trip###!!###").size());
    }

    @Test
    public void removeFromPlaylistTakesTheRowAndItsFile() throws Exception {
        SearchTask first = search("night orchard");
        List<AudioItem> tracks = first.getTracks();
        AudioThumbnailsActivity searchList = openSearch(first);
        for (int i = 0; i < 2; i++) {
            // Two tracks are saved straight into the "Evening" playlist with FileTask, one at a
            // time, so that the playlist exists before the screen opens it.
            FileTask save = new FileTask(searchList, false, "Evening###!!###", tracks.get(i));
            save.listener = result -> { };
            save.execute();
            waitFor(() -> save.getStatus() == AsyncTask.Status.FINISHED);
        }
        List<AudioItem> stored = playlist(searchList, "Evening###!!###");

        Intent intent = new Intent(app, AudioThumbnailsActivity.class);
        intent.putExtra("isPlayList", true);
        intent.putExtra("selection", "Evening###!!###");
        AudioThumbnailsActivity activity = open(intent, stored);
        // A stored item's id is the path of its saved audio.
        File removed = new File(stored.get(0).getId());
        assertTrue(removed.exists());

        pick(row(activity, 0), R.id.menu_button, R.id.remove_from__playlist_popup);
        // The row is gone at once, while deleting its audio finishes later on another thread,
        // hence the wait.
        assertEquals(1, list(activity).getCount());
        waitFor(() -> !removed.exists());
        assertEquals(1, playlist(activity, "Evening###!!###").size());
    }

    @Test
    public void shareSendsAnAmp3AndSaveAsSongOpensTheEditor() throws Exception {
        ComponentName receiver = new ComponentName("com.example.mail", "com.example.mail.Send");
        // Registering a receiver for ACTION_SEND with the amp3 type and the default category lets
        // the share intent resolve, since implicit launches only match filters that include that
        // category.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "application/amp3");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, sends);
        SearchTask first = search("mira solen");
        AudioThumbnailsActivity activity = openSearch(first);

        pick(row(activity, 2), R.id.menu_button, R.id.share_from__playlist_popup);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(".amp3"));
        // The archive holds the track's audio and its text.
        try (ZipFile amp3 = new ZipFile(new File(new File(app.getCacheDir(), "export"), stream.getLastPathSegment()))) {
            assertEquals(2, amp3.size());
        }

        pick(row(activity, 2), R.id.menu_button, R.id.add_to_board_from__playlist_popup);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditArtistsActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the track's source URL followed by the single-song suffix that
        // EditArtistsActivity stores as a key.
        assertEquals(first.getTracks().get(2).getSourceUrl() + "!!!##!!!", edit.getStringExtra("dispatchAddSong"));
    }

    @Test
    public void aScreenReopenedWithNothingToShowCloses() throws Exception {
        // As Android reopens the screen in a new process: the notification's restore intent with
        // no session, and a search's intent with no items left in the holder.
        Intent restore = new Intent(app, AudioThumbnailsActivity.class).putExtra("isRestore", true);
        // With no session and no items in the holder, both launches end the screen instead of
        // showing an empty list.
        assertTrue(open(restore, null).isFinishing());
        Intent search = new Intent(app, AudioThumbnailsActivity.class).putExtra("selection", "velvet harbor");
        assertTrue(open(search, null).isFinishing());
    }
}

package com.software.cohen.avi.amplitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.hint.overlay.HintView;
import com.rarepebble.colorpicker.ColorPickerView;
import com.software.cohen.avi.amplitube.interactive.InteractiveMainActivity;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SearchServer;

/** The main screen, started from the manifest's launcher intent as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SEARCH = "velvet harbor", PLAYLIST = "Road###!!###", SONG = "Solo!!!##!!!";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        SearchServer.shared();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("isDispatchedOneTimeEmergencyCleanup", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        FreshProcess.closeDatabase();
    }

    @Test
    public void firstStartCleansUpAndRelaunchesTheLauncher() throws Exception {
        prefs.edit().clear().commit();
        cache(3);
        MainActivity activity = launch();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(AmpliTubePrefs.isEmergencyCleanupDone(app));
        // The relaunch works on a new, empty database file that keeps what it stores.
        assertTrue(onWorker(() -> DatabaseHelper.getInstance(app).getAllQueries()).isEmpty());
        store(PLAYLIST, "s1");
        FreshProcess.closeDatabase();
        assertEquals(Arrays.asList(PLAYLIST), onWorker(() -> DatabaseHelper.getInstance(app).getAllPlaylistIds()));
    }

    @Test
    public void firstStartWithEntriesAsksThenKeepsOnlySearches() throws Exception {
        prefs.edit().clear().commit();
        entries(SEARCH, PLAYLIST);
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SEARCH), AmpliTubePrefs.getArtists(app));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void tenthStartShowsRatingPromptAfterTheSplashAndEmptyListShowsAddHint() throws Exception {
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("numOfAccess", 8).commit();
        MainActivity activity = launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(app.getString(R.string.showcase_add_tube_title), hintTitle(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(splash.isShowing());
        assertEquals(splash, ShadowDialog.getLatestDialog()); // ninth start: no prompt

        activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        androidx.appcompat.app.AlertDialog rating = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.ratingBar));
    }

    @Test
    public void filterButtonsAndPrefixBoxNarrowTheList() throws Exception {
        entries(SEARCH, PLAYLIST, SONG);
        MainActivity activity = launch();
        assertEquals(Arrays.asList(PLAYLIST, SONG, SEARCH), shown(activity));
        activity.findViewById(R.id.menuPlaylistsButton).performClick();
        assertEquals(Arrays.asList(PLAYLIST), shown(activity));
        activity.findViewById(R.id.menuSongsButton).performClick();
        assertEquals(Arrays.asList(SONG), shown(activity));
        activity.findViewById(R.id.menuAllButton).performClick();
        assertEquals(3, shown(activity).size());
        activity.findViewById(R.id.menuSearchButton).performClick();
        ((EditText) activity.findViewById(R.id.menuSearchEditText)).setText("ve");
        assertEquals(Arrays.asList(SEARCH), shown(activity));
    }

    @Test
    public void tappingASearchEntryOpensItsTracks() throws Exception {
        entries(SEARCH);
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.artistsListView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = waitForStart(activity);
        assertEquals(AudioThumbnailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SEARCH, opened.getStringExtra("selection"));
        assertEquals("Velvet Harbor", PlaybackSessionHolder.getInstance().getRecentItems().get(0).getArtistName());
    }

    @Test
    public void entryActionsRemoveRenameAndRemovePlaylist() throws Exception {
        entries(SEARCH, PLAYLIST, "jazz");
        MainActivity activity = launch();
        selectionMode(activity);
        row(activity, "jazz").findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList(PLAYLIST, SEARCH), shown(activity));
        assertEquals(Arrays.asList(PLAYLIST, SEARCH), AmpliTubePrefs.getArtists(app));

        row(activity, SEARCH).findViewById(R.id.editTube).performClick();
        Intent edit = next(activity);
        assertEquals(EditArtistsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(SEARCH, edit.getStringExtra("editExisting"));

        row(activity, PLAYLIST).findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove Road", ((TextView) dialog.findViewById(R.id.removePlaylistsHeaderText)).getText().toString());
        dialog.findViewById(R.id.removePlaylist).performClick();
        drain();
        assertEquals(Arrays.asList(SEARCH), AmpliTubePrefs.getArtists(app));
    }

    @Test
    public void multiRemoveNeedsASelectionThenRemovesTheChecked() throws Exception {
        entries(SEARCH, "jazz", "blues");
        MainActivity activity = launch();
        selectionMode(activity);
        activity.findViewById(R.id.multipleRemoveButton).performClick();
        assertEquals("Nothing selected.", ShadowToast.getTextOfLatestToast());

        // Each tap takes the row as the list binds it anew, as after scrolling it off and back:
        // jazz is ticked, blues ticked, then jazz unticked.
        ListView list = activity.findViewById(R.id.artistsListView);
        for (String key : new String[]{"jazz", "blues", "jazz"}) {
            int row = shown(activity).indexOf(key) + 1;
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        activity.findViewById(R.id.multipleRemoveButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomSpinner spinner = dialog.findViewById(R.id.multiRemoveSpinner);
        spinner.performClick();
        Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView rows = ((ListPopupWindow) popup.get(spinner)).getListView();
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.approveMultiRemove).performClick();
        drain();
        assertEquals(new HashSet<>(Arrays.asList(SEARCH, "jazz")), new HashSet<>(AmpliTubePrefs.getArtists(app)));
        assertFalse(((SelectableEntryAdapter) list.getAdapter()).isSelectionMode());
    }

    @Test
    public void shuffleOpensAShuffleList() throws Exception {
        entries(SEARCH, "copper foxes");
        hintsSeen("4");
        MainActivity activity = launch();
        activity.findViewById(R.id.shuffleButton).performClick();
        Intent opened = waitForStart(activity);
        assertEquals("##shuffle##", opened.getStringExtra("selection"));
        HashSet<String> artists = new HashSet<>();
        for (AudioItem item : PlaybackSessionHolder.getInstance().getRecentItems()) artists.add(item.getArtistName());
        assertEquals(new HashSet<>(Arrays.asList("Velvet Harbor", "The Copper Foxes")), artists);
    }

    @Test
    public void starButtonShowsItsHintOnceThenOpensTheStarredList() throws Exception {
        AudioItem starred = track("s1", "Starred", 1);
        AmpliTubePrefs.saveMostWanted(app, Arrays.asList(starred));
        entries(SEARCH);
        MainActivity activity = launch();
        activity.findViewById(R.id.starButton).performClick();
        HintView hint = hint(activity);
        assertEquals(app.getString(R.string.showcase_star_tubes_title), hintTitle(activity));
        hint.getChildAt(0).performClick();
        assertEquals("##star##", next(activity).getStringExtra("selection"));
        assertNull(hint(activity));

        activity.findViewById(R.id.starButton).performClick();
        assertNull(hint(activity));
        assertEquals("s1", PlaybackSessionHolder.getInstance().getRecentItems().get(0).getId());
        assertEquals("##star##", next(activity).getStringExtra("selection"));
    }

    @Test
    public void importListsTheStoredSongsOfTheMediaFolder() throws Exception {
        File audio = mediaFile("a.mp3");
        store(PLAYLIST, audio.getPath());
        hintsSeen("3");
        MainActivity activity = launch();
        activity.findViewById(R.id.importPlaylistsButton).performClick();
        Intent opened = waitForStart(activity);
        assertEquals(3, opened.getIntExtra("activityType", 0));
        assertEquals(audio.getPath(), PlaybackSessionHolder.getInstance().getRecentItems().get(0).getId());
    }

    @Test
    public void feedShowsMoreFromTheArtistAndOpensTheTappedTrack() throws Exception {
        cache(5);
        MainActivity activity = launch();
        assertEquals("More from Ann", ((TextView) activity.findViewById(R.id.feedReason)).getText().toString());
        RecyclerView feed = activity.findViewById(R.id.idRecyclerViewHorizontalList);
        RecyclerView.ViewHolder holder = feed.getAdapter().createViewHolder(feed, 0);
        feed.getAdapter().bindViewHolder(holder, 2);
        holder.itemView.findViewById(R.id.idVideoImage).performClick();
        Intent opened = next(activity);
        assertEquals(2, opened.getIntExtra("activityType", 0));
        assertEquals(2, opened.getIntExtra("selectedIndex", -1));
    }

    @Test
    public void fiftyStoredTracksBringTheGridButton() throws Exception {
        cache(49);
        assertEquals(View.GONE, launch().findViewById(R.id.mainFloatingActionButton).getVisibility());
        cache(50);
        MainActivity activity = launch();
        View fab = activity.findViewById(R.id.mainFloatingActionButton);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(InteractiveMainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void themeDialogSavesColourAndBackgroundForTheRelaunchedScreen() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.activityAboutButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.themeColorPickerView);
        ((EditText) picker.findViewById(R.id.hexEdit)).setText("2196F3");
        RecyclerView backgrounds = dialog.findViewById(R.id.themeColorPickerRecyclerView);
        lay(backgrounds, 200);
        backgrounds.getChildAt(1).performClick();
        dialog.findViewById(R.id.confirmThemeColorPickerButton).performClick();

        int blue = 0xFF2196F3, background = AmpliTubePrefs.getThemeBackground(app);
        assertEquals(blue, AmpliTubePrefs.getThemeColor(app));
        assertEquals(R.mipmap.audio_wave_2, background);
        assertTrue(AmpliTubePrefs.getAllThemes(app).contains(background + "##theme##" + blue));
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, next(activity)).setup().get();
        assertNotNull(((ImageButton) relaunched.findViewById(R.id.addTubeButton)).getColorFilter());
        assertEquals(80, relaunched.findViewById(R.id.artistsRelativeLayout).getBackground().getAlpha());
    }

    @Test
    public void savedThemesAreRemovedAndSelected() throws Exception {
        String green = R.mipmap.audio_wave_7 + "##theme##" + 0xFF00FF00, red = R.mipmap.audio_wave_8 + "##theme##" + 0xFFFF0000;
        AmpliTubePrefs.addTheme(app, green);
        AmpliTubePrefs.addTheme(app, red);
        MainActivity activity = launch();
        activity.findViewById(R.id.activityAboutButton).performClick();
        RecyclerView themes = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        lay(themes, 3000);
        assertEquals(7, themes.getChildCount());
        themes.getChildAt(5).findViewById(R.id.removeThumbnail).performClick(); // newest first
        assertFalse(AmpliTubePrefs.getAllThemes(app).contains(red));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lay(themes, 3000);
        assertEquals(6, themes.getChildCount());
        themes.getChildAt(5).findViewById(R.id.card_view).performClick();
        assertEquals(R.mipmap.audio_wave_7, AmpliTubePrefs.getThemeBackground(app));
        assertEquals(0xFF00FF00, AmpliTubePrefs.getThemeColor(app));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void systemThemesScrolledBackIntoViewOfferNoRemove() throws Exception {
        for (int i = 0; i < 8; i++) AmpliTubePrefs.addTheme(app, R.mipmap.audio_wave_7 + "##theme##" + (0xFF000000 + i));
        MainActivity activity = launch();
        activity.findViewById(R.id.activityAboutButton).performClick();
        RecyclerView themes = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        lay(themes, 300);
        // Down to the saved themes and back up: their cards are rebound to the system themes.
        themes.scrollBy(0, 5000);
        themes.scrollBy(0, -5000);
        for (int i = 0; i < themes.getChildCount(); i++) {
            View card = themes.getChildAt(i);
            boolean saved = themes.getChildAdapterPosition(card) >= 5;
            assertEquals(saved ? View.VISIBLE : View.GONE, card.findViewById(R.id.removeThumbnail).getVisibility());
        }
    }

    @Test
    public void systemDefaultThemeKeepsNoTintFromTheTrackListsIcon() throws Exception {
        entries(SEARCH);
        AmpliTubePrefs.setThemeColor(app, 0xFF00FF00);
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.artistsListView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Robolectric.buildActivity(AudioThumbnailsActivity.class, waitForStart(activity)).setup();

        activity.findViewById(R.id.activityAboutButton).performClick();
        RecyclerView themes = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        lay(themes, 3000);
        themes.getChildAt(0).findViewById(R.id.card_view).performClick();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, next(activity)).setup().get();
        ImageButton kind = row(relaunched, SEARCH).findViewById(R.id.entryType);
        assertNull(kind.getDrawable().getColorFilter());
    }

    @Test
    public void longPressOnBackCleansTheCachedSearches() throws Exception {
        cache(3);
        MainActivity activity = launch();
        activity.findViewById(R.id.backButton).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cleanCacheButton).performClick();
        drain();
        assertTrue(onWorker(() -> DatabaseHelper.getInstance(app).getAllQueries()).isEmpty());
    }

    // ---- helpers

    private MainActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        drain();
        return activity;
    }

    private static void lay(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, height);
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the queued AsyncTasks (serial executor) and their results on the main thread. */
    private void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent waitForStart(Activity activity) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = next(activity);
            if (started != null) return started;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void entries(String... keys) {
        prefs.edit().putStringSet("artistsSet", new HashSet<>(Arrays.asList(keys))).commit();
    }

    private void hintsSeen(String id) {
        app.getSharedPreferences("BubbleShowCasePrefs", 0).edit().putString(id, id).commit();
    }

    private List<String> shown(MainActivity activity) {
        ListView list = activity.findViewById(R.id.artistsListView);
        List<String> keys = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) keys.add((String) list.getAdapter().getItem(i));
        return keys;
    }

    private void selectionMode(MainActivity activity) {
        ListView list = activity.findViewById(R.id.artistsListView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
    }

    private View row(MainActivity activity, String key) {
        ListView list = activity.findViewById(R.id.artistsListView);
        return list.getAdapter().getView(shown(activity).indexOf(key) + 1, null, list);
    }

    private HintView hint(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof HintView) return (HintView) decor.getChildAt(i);
        return null;
    }

    private String hintTitle(Activity activity) {
        ViewGroup bubble = (ViewGroup) hint(activity).getChildAt(1);
        return ((TextView) bubble.getChildAt(1)).getText().toString();
    }

    private File mediaFile(String name) throws Exception {
        File media = new File(app.getFilesDir(), "media");
        media.mkdirs();
        File file = new File(media, name);
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static AudioItem track(String id, String query, long time) {
        AudioItem item = new AudioItem();
        item.setId(id);
        item.setPlaylistName(query);
        item.setArtistName("Ann");
        item.setTitle("Song " + id);
        item.setUpdatedTime(time);
        item.setKind(1);
        return item;
    }

    private void store(String key, String songId) throws Exception {
        SongHolder holder = new SongHolder();
        holder.setPlaylistId(key);
        holder.setSong(track(songId, key.split("###!!###")[0], 1));
        onWorker(() -> { DatabaseHelper.getInstance(app).insertVideo(holder); return null; });
    }

    private void cache(int count) throws Exception {
        List<AudioItem> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) tracks.add(track("t" + i, "ann", System.currentTimeMillis()));
        onWorker(() -> { DatabaseHelper.getInstance(app).insertVideoItems(tracks); return null; });
    }

    private static <T> T onWorker(Callable<T> call) throws Exception {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}

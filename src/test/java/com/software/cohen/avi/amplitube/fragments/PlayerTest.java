/*
 * Drives playback end to end through AudioThumbnailsActivity and AudioPlayerService. Each test
 * searches the shared server, opens the activity on the results and taps a row. It then acts
 * through the list, the media session callback, the notification or drag and drop, and checks the
 * player, the checked row and the notification. setUp builds the service by hand and registers its
 * binder for bindService. deliverServiceStart hands each recorded start intent to onStartCommand,
 * so tests must call it after every tap. The PlaybackSessionHolder singleton spans tests, so setUp
 * releases it. Waiting is done by polling main-looper idles with short sleeps, since the player
 * also works off the main thread.
 */
package com.software.cohen.avi.amplitube.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mobeta.android.dslv.DragSortListView;
import com.software.cohen.avi.amplitube.FreshProcess;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.AudioThumbnailsActivity;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;
import com.software.cohen.avi.amplitube.R;
import com.software.cohen.avi.amplitube.SearchTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Application app;
    private AudioPlayerService service;
    /**
     * Holds the list the last open call handed to the session holder and the activity. Tests index
     * into it to predict titles, ids and urls.
     */
    private List<AudioItem> tracks;

    @Before
    public void setUp() throws Exception {
        SearchServer.shared();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        // The holder is process-wide, so it is released here to keep an earlier test's session or
        // items out of this one.
        PlaybackSessionHolder.getInstance().release();
        // The system's part: the service exists and answers bindService with its binder.
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        // With this off, unbindService does not call onServiceDisconnected, so an activity
        // destroyed in a test does not see the connection drop.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        // The service was created by hand, so it is destroyed by hand after each test.
        service.onDestroy();
    }

    private ActivityController<AudioThumbnailsActivity> open(String query) {
        return open(query, search(query));
    }

    /**
     * Sets the recent items on the holder before building the activity. The intent carries
     * nextPageToken "1", as if the first page had been loaded. setup() runs the activity through
     * resume.
     */
    private ActivityController<AudioThumbnailsActivity> open(String query, List<AudioItem> items) {
        tracks = items;
        PlaybackSessionHolder.getInstance().setRecentItems(tracks);
        Intent intent = new Intent(app, AudioThumbnailsActivity.class);
        intent.putExtra("selection", query);
        intent.putExtra("nextPageToken", "1");
        return Robolectric.buildActivity(AudioThumbnailsActivity.class, intent).setup();
    }

    /** Runs the main looper until the fragment starts the service, delivers that start, then lets the bind connect. */
    private Intent deliverServiceStart() {
        Intent started = null;
        // Runs main-looper tasks one at a time, at most 200. The loop stops right after the task
        // that calls start, before later tasks run. The assertion fails if no start ever shows up.
        for (int i = 0; i < 200 && (started = shadowOf(app).getNextStartedService()) == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(started);
        // Robolectric records the one startForegroundService call twice.
        shadowOf(app).clearStartedServices();
        // Passes flags 0 and startId 1. The idle afterwards lets the queued bind connection reach
        // the activity.
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private Intent tap(AudioThumbnailsActivity activity, int index) {
        ListView list = list(activity);
        // getView builds a fresh row to click, since performItemClick takes a view. The position
        // and the id are both the index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return deliverServiceStart();
    }

    private static ListView list(AudioThumbnailsActivity activity) {
        return activity.findViewById(R.id.videos_listview);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1500 rounds of 10 ms of looper time plus a 2 ms sleep, which gives threads off the
        // looper time to progress. The final call is asserted, so a timeout fails the test.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(done.call());
    }

    /** The callback the media session hands the system's play, pause, skip and seek commands to. */
    private static MediaSessionCompat.Callback session() throws Exception {
        // Reflection reads the private mImpl field and calls getCallback on its class. This ties
        // the helper to those names in the support library.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(PlaybackSessionHolder.getInstance().getMediaSession());
        Method getCallback = sessionImpl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        return (MediaSessionCompat.Callback) getCallback.invoke(sessionImpl);
    }

    /** The stand-in's audio renders far faster than real time here, so tests that look at one track pause it first. */
    private SimpleExoPlayer tapAndHold(AudioThumbnailsActivity activity, int index) throws Exception {
        tap(activity, index);
        // Pausing right after the tap keeps the player on this track. The wait then makes sure the
        // track is buffered before the test inspects its position or artwork.
        session().onPause();
        SimpleExoPlayer player = service.getPlayer();
        assertFalse(player.getPlayWhenReady());
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        return player;
    }

    @Test
    public void tappedTrackStartsAndBindsTheServiceAndPlaysTheStandInAudio() throws Exception {
        AudioThumbnailsActivity activity = open("luna marsh").get();
        Intent started = tap(activity, 2);

        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        // The start intent carries the tapped position as selectedIndex. The player window, the
        // checked row and the PlayerView all follow it.
        assertEquals(2, started.getIntExtra("selectedIndex", -1));
        SimpleExoPlayer player = service.getPlayer();
        assertEquals(2, player.getCurrentWindowIndex());
        assertEquals(2, list(activity).getCheckedItemPosition());
        PlayerView view = activity.findViewById(R.id.exo_player_view);
        assertSame(player, view.getPlayer());
        // The track is not paused here, so the player must reach READY and actually be playing.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY && player.isPlaying());
    }

    @Test
    public void mediaSessionPlayPauseSeekAndSkipReachThePlayerAndTheCheckedRow() throws Exception {
        AudioThumbnailsActivity activity = open("luna marsh").get();
        SimpleExoPlayer player = tapAndHold(activity, 1);

        session().onPlay();
        assertTrue(player.getPlayWhenReady());
        session().onPause();
        assertFalse(player.getPlayWhenReady());
        // Seeking while paused leaves the position at exactly 500 ms, since nothing advances it.
        session().onSeekTo(500);
        assertEquals(500, player.getCurrentPosition());

        session().onSkipToNext();
        assertEquals(2, player.getCurrentWindowIndex());
        assertEquals(2, list(activity).getCheckedItemPosition());
        session().onSkipToPrevious();
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(1, list(activity).getCheckedItemPosition());
        // After skipping back, the holder's secondary index matches the row, 1.
        assertEquals(1, (int) PlaybackSessionHolder.getInstance().getSecondaryIndex());
    }

    @Test
    public void artworkTitleAndColoursFollowThePlayingTrack() throws Exception {
        AudioThumbnailsActivity activity = open("luna marsh").get();
        tapAndHold(activity, 3);

        TextView title = activity.findViewById(R.id.exo_title);
        // The title view shows the track's source url, not its title.
        waitFor(() -> tracks.get(3).getSourceUrl().equals(title.getText().toString()));
        int[] colors = ((GradientDrawable) activity.findViewById(R.id.exo_controller_bg).getBackground()).getColors();
        // OR-ing in an alpha of ff leaves colors[1] unchanged only if it is already fully opaque.
        assertEquals(0xff000000 | colors[1], colors[1]);
        // colors[0] must be the same rgb with alpha d9, which is 217 of 255, about 85%.
        assertEquals(0xd9000000 | (colors[1] & 0xffffff), colors[0]);
        // The album thumbnail's colour (4e7a6b), as the palette quantizes it.
        int rgb = colors[1];
        // Each channel may be at most 8 away from 4e, 7a and 6b. For example, a red of 0x52 passes
        // with a difference of 4.
        assertTrue(Integer.toHexString(rgb), Math.abs(Color.red(rgb) - 0x4e) <= 8
                && Math.abs(Color.green(rgb) - 0x7a) <= 8 && Math.abs(Color.blue(rgb) - 0x6b) <= 8);
        PlayerView view = activity.findViewById(R.id.exo_player_view);
        assertTrue(view.getDefaultArtwork() instanceof BitmapDrawable);
    }

    @Test
    public void endedTrackMovesOnToTheNextAndWrapsAfterTheLast() throws Exception {
        AudioThumbnailsActivity activity = open("luna marsh").get();
        // Tapping the second-to-last row without pausing lets playback run. Its end moves playback
        // to the last row, and the end of the last row wraps to index 0 with play still on.
        int last = tracks.size() - 1;
        tap(activity, last - 1);
        SimpleExoPlayer player = service.getPlayer();
        waitFor(() -> player.getCurrentWindowIndex() == last && list(activity).getCheckedItemPosition() == last);
        waitFor(() -> player.getCurrentWindowIndex() == 0 && list(activity).getCheckedItemPosition() == 0);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void unplayableTrackToastsTheErrorAndMovesOnToTheNext() throws Exception {
        List<AudioItem> items = search("luna marsh");
        // Replaces the trailing number of the first track's .wav url with 9999. For example, a url
        // ending 12.wav ends 9999.wav instead; it is answered with 404.
        items.get(0).setId(items.get(0).getId().replaceAll("[0-9]+\\.wav$", "9999.wav"));
        AudioThumbnailsActivity activity = open("luna marsh", items).get();
        tap(activity, 0);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Oops! Something went wrong. (Response code: 404)", ShadowToast.getTextOfLatestToast());
        // After the error, the next row, 1, is checked and is the player's window.
        assertEquals(1, list(activity).getCheckedItemPosition());
        assertEquals(1, service.getPlayer().getCurrentWindowIndex());
    }

    @Test
    public void aRowTappedInASecondListPlaysOnTheRunningPlayer() throws Exception {
        // The first list's tap creates the player. After the second open, tracks holds the second
        // query's items, and that list's tap must reuse the same player.
        tap(open("luna marsh").get(), 0);
        SimpleExoPlayer player = service.getPlayer();
        AudioThumbnailsActivity second = open("dj polar").get();
        tap(second, 2);

        assertSame(player, service.getPlayer());
        assertEquals(2, player.getCurrentWindowIndex());
        // The player's media item uri is the track id, which holds the audio url.
        assertEquals(tracks.get(2).getId(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(2, list(second).getCheckedItemPosition());
        waitFor(() -> tracks.get(2).getTitle().equals(notificationTitle()));
    }

    @Test
    public void dragMovesTheQueueItemAndNextFollowsTheMovedQueue() throws Exception {
        AudioThumbnailsActivity activity = open("luna marsh").get();
        SimpleExoPlayer player = tapAndHold(activity, 1);
        AudioItem[] playing = {tracks.get(1)};
        // The list's drop listener is private, so reflection fetches it and drop is called
        // directly, as a finished drag would.
        Field field = DragSortListView.class.getDeclaredField("mDropListener");
        field.setAccessible(true);
        DragSortListView.DropListener drop = (DragSortListView.DropListener) field.get(list(activity));

        // The playing row moves up one, then a row is moved from before it to after it.
        for (int[] move : new int[][]{{1, 0}, {0, 2}}) {
            drop.drop(move[0], move[1]);
            // The player's window must follow the playing item to its new place in tracks. For
            // example, moving {1,0} takes the playing row from 1 to 0, and next then plays index
            // 1. Moving {0,2} then shifts that row from 1 back to 0.
            waitFor(() -> player.getCurrentWindowIndex() == tracks.indexOf(playing[0]));
            activity.findViewById(R.id.exo_next).performClick();
            // The next item is read from the adapter after next has moved the window.
            AudioItem next = (AudioItem) list(activity).getAdapter().getItem(player.getCurrentWindowIndex());
            assertEquals(player.getCurrentWindowIndex(), list(activity).getCheckedItemPosition());
            waitFor(() -> next.getTitle().equals(notificationTitle()));
            playing[0] = next;
        }

        // The paused notification swiped away releases the player; a drag after it reorders the list.
        session().onPause();
        shadowOf(Looper.getMainLooper()).idle();
        // deleteIntent is what fires when the notification is swiped away. Sending it by hand has
        // the same effect.
        notifications().get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getPlayer());
        // With no player left, the drop must still reorder the list: the old top row ends up at
        // position 1.
        Object top = list(activity).getAdapter().getItem(0);
        drop.drop(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, list(activity).getAdapter().getItem(1));
    }

    @Test
    public void reopeningWithIsRestoreReattachesToTheRunningPlayback() throws Exception {
        ActivityController<AudioThumbnailsActivity> first = open("luna marsh");
        SimpleExoPlayer player = tapAndHold(first.get(), 4);
        // The first activity is destroyed fully while the service keeps its player.
        first.pause().stop().destroy();

        Intent reopen = new Intent(app, AudioThumbnailsActivity.class);
        // Only isRestore is passed, with no selection or page token. The list and the checked row
        // must come from the running playback, matching tracks in size.
        reopen.putExtra("isRestore", true);
        AudioThumbnailsActivity activity = Robolectric.buildActivity(AudioThumbnailsActivity.class, reopen).setup().get();
        Intent restart = deliverServiceStart();

        // The start intent passed on to the service keeps the isRestore flag.
        assertTrue(restart.getBooleanExtra("isRestore", false));
        assertSame(player, service.getPlayer());
        assertSame(player, ((PlayerView) activity.findViewById(R.id.exo_player_view)).getPlayer());
        assertEquals(4, player.getCurrentWindowIndex());
        assertEquals(tracks.size(), list(activity).getCount());
        assertEquals(4, list(activity).getCheckedItemPosition());
        TextView title = activity.findViewById(R.id.exo_title);
        waitFor(() -> tracks.get(4).getSourceUrl().equals(title.getText().toString()));
    }

    @Test
    public void mediaCacheSavesATrackUnderTheMediaFolderAndExportsLocalBytes() throws Exception {
        // The first track's id is its audio url. The bytes read straight from it are the reference
        // for both checks below.
        String url = search("mira solen").get(0).getId();
        byte[] served;
        try (java.io.InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }

        // Returns the absolute path of the named file under filesDir/media.
        String saved = MediaCache.getInstance().downloadToFile(app, url, "song.mp3");
        assertEquals(new File(app.getFilesDir(), "media/song.mp3").getAbsolutePath(), saved);
        assertArrayEquals(served, Files.readAllBytes(new File(saved).toPath()));

        // Writes a copy under cacheDir/export with the new name and returns its bytes.
        byte[] exported = MediaCache.getInstance().exportBytes(app, saved, "song.amp3");
        assertArrayEquals(served, exported);
        assertTrue(new File(app.getCacheDir(), "export/song.amp3").exists());
        // Guards against the comparisons passing because both sides are empty.
        assertFalse(served.length == 0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String notificationTitle() {
        List<Notification> posted = notifications();
        // Reads only the first posted notification's title, and returns null when none is posted.
        return posted.isEmpty() ? null : posted.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private static List<AudioItem> search(String query) {
        // With a null activity, loadPage is called directly and fetches the first page on this
        // thread, with no listener or looper involved.
        SearchTask task = new SearchTask(null, query, null);
        task.loadPage();
        return task.getTracks();
    }
}

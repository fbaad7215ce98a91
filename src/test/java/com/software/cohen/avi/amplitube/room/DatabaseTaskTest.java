/*
 * These tests set up each case by closing the database before and after it, so the helper's
 * instance opens this test's database files. Direct DatabaseHelper calls go through onWorker, a
 * single-thread executor with a 10-second limit. DatabaseTask instances go through run(), which
 * waits for the task and then drains the main looper so anything it posted back has happened. Rows
 * are built with track() and entry(). The cases cover cached search lookups by query and sort
 * order, playlist rename, update and delete, cache cleaning, the hourly cleanup driven by a
 * timestamp in default preferences, and reopening an existing file.
 */
package com.software.cohen.avi.amplitube.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.software.cohen.avi.amplitube.FreshProcess;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SongHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * DatabaseTask and DatabaseHelper against the real Room database under Robolectric's SQLite. The
 * app's tasks call DatabaseHelper off the main thread, so direct calls here run on a worker.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTaskTest {
    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    private static final long MINUTE = 60 * 1000;
    /**
     * A single thread, so calls run one at a time in the order they are submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Activity activity;
    /**
     * Set only by the callback's onItemsLoaded; it stays null until that runs.
     */
    private List<AudioItem> loaded;

    @Before
    public void setUp() throws Exception {
        // The helper keeps one static database per JVM: start each test on this test's files.
        FreshProcess.closeDatabase();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        FreshProcess.closeDatabase();
        worker.shutdownNow();
    }

    @Test
    public void searchResultsAreFoundByQueryAndPageForFifteenMinutes() throws Exception {
        long now = System.currentTimeMillis();
        // "b" was fetched 16 minutes ago, past the 15-minute window, and "c" has another sort
        // order, so rock/DEFAULT must return only "a".
        final List<AudioItem> fetched = Arrays.asList(track("a", "rock", "DEFAULT", now),
                track("b", "rock", "DEFAULT", now - 16 * MINUTE), track("c", "rock", "p2", now));
        onWorker(() -> { helper().insertVideoItems(fetched); return null; });

        List<AudioItem> cached = onWorker(() -> helper().getRecentlyFetched("rock", "DEFAULT"));
        assertEquals(1, cached.size());
        assertEquals("a", cached.get(0).getId());
        assertEquals("p2", onWorker(() -> helper().getRecentlyFetched("rock", "p2")).get(0).getExtra());
        // A query with no rows gives an empty list, not null.
        assertTrue(onWorker(() -> helper().getRecentlyFetched("jazz", "DEFAULT")).isEmpty());
    }

    @Test
    public void playlistEntryIsAddedRenamedUpdatedItsSongRemovedAndDeleted() throws Exception {
        onWorker(() -> {
            helper().insertVideo(entry("Road###!!###", track("/m/1.mp3", "Road", null, 1)));
            helper().insertVideo(entry("Road###!!###", track("/m/2.mp3", "Road", null, 2)));
            return null;
        });
        // Code 14 with {old id, new id, new name}. The checks below expect both entries moved from
        // the old id to the new one, with playlist name "Trip".
        run(new DatabaseTask(activity, new String[]{"Road###!!###", "Trip###!!###", "Trip"}, 14));

        assertTrue(onWorker(() -> helper().getVideosByPlaylist("Road###!!###")).isEmpty());
        List<SongHolder> renamed = onWorker(() -> helper().getVideosByPlaylist("Trip###!!###"));
        assertEquals(2, renamed.size());
        assertEquals("Trip", renamed.get(0).getSong().getPlaylistName());

        // Removes by playlist id and song id together, so only /m/1.mp3 goes and /m/2.mp3 stays.
        onWorker(() -> { helper().deletePlaylistEntry("Trip###!!###", "/m/1.mp3"); return null; });
        List<SongHolder> left = onWorker(() -> helper().getVideosByPlaylist("Trip###!!###"));
        assertEquals(1, left.size());
        assertEquals("/m/2.mp3", left.get(0).getSong().getId());
        assertEquals(Arrays.asList("/m/2.mp3"), onWorker(() -> helper().getIdsByPlaylist("Trip###!!###")));
        left.get(0).getSong().setTitle("Second");
        // Code 8 with a SongHolder. The check below expects the edited title to be stored.
        run(new DatabaseTask(activity, left.get(0), 8));
        assertEquals("Second", onWorker(() -> helper().getVideosByPlaylist("Trip###!!###")).get(0).getSong().getTitle());

        onWorker(() -> { helper().deletePlaylist("Trip###!!###"); return null; });
        assertTrue(onWorker(() -> helper().getAllPlaylistIds()).isEmpty());
    }

    @Test
    public void cleanCacheEmptiesCachedSearchesButKeepsPlaylists() throws Exception {
        long now = System.currentTimeMillis();
        onWorker(() -> {
            helper().insertVideoItems(Arrays.asList(track("a", "rock", "DEFAULT", now)));
            helper().insertVideo(entry("Mine###!!###", track("/m/1.mp3", "Mine", null, now)));
            return null;
        });
        // After code 3 runs, the code 6 load must report a non-null empty list. The playlist must
        // survive, and lastCleanupTimestamp must be no earlier than the test's start.
        run(new DatabaseTask(activity, 3));

        run(new DatabaseTask(activity, 6, callback()));
        assertNotNull(loaded);
        assertTrue(loaded.isEmpty());
        assertEquals(Arrays.asList("Mine###!!###"), onWorker(() -> helper().getAllPlaylistIds()));
        // The default of 0 makes a missing key fail the check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastCleanupTimestamp", 0) >= now);
    }

    @Test
    public void hourlyCleanupClearsOnlyAfterAnHour() throws Exception {
        long now = System.currentTimeMillis();
        onWorker(() -> { helper().insertVideoItems(Arrays.asList(track("a", "rock", "DEFAULT", now))); return null; });

        // 40 minutes is within the hour, so code 2 must leave the cached query. At 61 minutes
        // below, it must clear it.
        lastCleanup(now - 40 * MINUTE);
        run(new DatabaseTask(activity, 2));
        assertEquals(Arrays.asList("rock"), onWorker(() -> helper().getAllQueries()));

        lastCleanup(now - 61 * MINUTE);
        run(new DatabaseTask(activity, 2));
        assertTrue(onWorker(() -> helper().getAllQueries()).isEmpty());
    }

    @Test
    public void reopenedDatabasePassesSchemaCheckAndKeepsRows() throws Exception {
        // A playlist row written through Room, then reopened after the version is reset below.
        onWorker(() -> { helper().insertVideo(entry("Solo!!!##!!!", track("s1", "Solo", null, 5))); return null; });
        // A new process opens the existing file. With its version reset to 0 the file counts as a
        // pre-filled database, so Room also compares every table with its expected description.
        FreshProcess.closeDatabase();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("database-amplitube").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.setVersion(0);
        file.close();

        // This call makes the helper open the file again. The row written before must still be
        // there, with its playlist id intact.
        SongHolder song = onWorker(() -> helper().getVideoByPlaylist("Solo!!!##!!!"));
        assertEquals("s1", song.getSong().getId());
        assertEquals("Solo!!!##!!!", song.getPlaylistId());
    }

    /**
     * Fetched on every call rather than kept, so after FreshProcess.closeDatabase the next call
     * gets whatever instance the helper then holds.
     */
    private DatabaseHelper helper() {
        return DatabaseHelper.getInstance(activity);
    }

    private <T> T onWorker(Callable<T> call) throws Exception {
        // The 10-second limit turns a hung call into a TimeoutException. An exception thrown on
        // the worker comes back wrapped in an ExecutionException.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    private void run(DatabaseTask task) throws Exception {
        // execute starts the task and get waits up to 10 seconds for its result. The looper is
        // then drained so tasks it queued on the main thread, such as result callbacks, have run
        // before the test checks anything.
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void lastCleanup(long timestamp) {
        // commit rather than apply, so the value is written before the next task reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("lastCleanupTimestamp", timestamp).commit();
    }

    /**
     * The query goes into playlistName and the sort order into extra. Both the updated and
     * download times get fetchedAt, so the fetch age reads the same from either.
     */
    private static AudioItem track(String id, String query, String sortOrder, long fetchedAt) {
        AudioItem item = new AudioItem();
        item.setId(id);
        item.setPlaylistName(query);
        item.setExtra(sortOrder);
        item.setUpdatedTime(fetchedAt);
        item.setDownloadTime(fetchedAt);
        return item;
    }

    private static SongHolder entry(String playlistId, AudioItem song) {
        SongHolder holder = new SongHolder();
        holder.setPlaylistId(playlistId);
        holder.setSong(song);
        return holder;
    }

    private ResultCallback callback() {
        // Only onItemsLoaded records anything; the other results are ignored.
        return new ResultCallback() {
            @Override
            public void onItemsLoaded(List<AudioItem> items) {
                loaded = items;
            }

            @Override
            public void onIdsLoaded(List<String> ids) {
            }

            @Override
            public void onSearchResults(List<AudioItem> songs) {
            }

            @Override
            public void onSaved(boolean success, List<SongHolder> videos) {
            }
        };
    }
}

/*
 * Robolectric tests of the screen that edits artists, searches and playlists. They cover
 * suggestions while typing, the empty-field error, a saved search that opens the track list,
 * deleting a history entry, renaming a playlist along with its stored songs, and storing a track
 * from the list as a single song. Searches and saves finish on other threads, so waitUntil idles
 * the main looper between short sleeps. Database access goes through onWorker because Room rejects
 * queries on the main thread, and the prefs and database written here are read back to check the
 * results.
 */
package com.software.cohen.avi.amplitube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.software.cohen.avi.amplitube.room.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class EditArtistsActivityTest {

    private Context app;

    @Before
    public void startServer() throws Exception {
        SearchServer.shared();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done, while the tasks work on their threads. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms each, about ten seconds; the final assert fails the test if
        // the condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Room refuses the main thread. */
    private static <T> T onWorker(Callable<T> work) {
        try {
            // get blocks until the work finishes on a new single thread. Any failure, including
            // one thrown by the work itself, is rethrown as an AssertionError carrying the cause.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static EditArtistsActivity open(Intent intent) {
        return Robolectric.buildActivity(EditArtistsActivity.class, intent).setup().get();
    }

    private Intent intent() {
        return new Intent(app, EditArtistsActivity.class);
    }

    @Test
    public void twoLettersFillTheListWithSuggestions() throws InterruptedException {
        EditArtistsActivity activity = open(intent());
        ListView list = activity.findViewById(R.id.editArtistsListView);

        ((EditText) activity.findViewById(R.id.editArtistsTextView)).setText("Ve");
        // Two typed letters are enough to start a suggestion search. Its results arrive
        // asynchronously, so the test waits for a non-empty adapter.
        waitUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals("Velvet Harbor", list.getAdapter().getItem(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((String) list.getAdapter().getItem(i)).startsWith("Velvet Harbor"));
        }
    }

    @Test
    public void emptySubmitSaysTheFieldIsRequired() {
        EditArtistsActivity activity = open(intent().putExtra("dispatchSearch", true));
        ((EditText) activity.findViewById(R.id.editArtistsTextView)).setText("   ");
        activity.findViewById(R.id.confirmButton).performClick();

        TextInputLayout layout = activity.findViewById(R.id.editArtistsInputLayout);
        assertEquals("This field is required", layout.getError().toString());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedSearchOpensTrackListAndJoinsTheMainList() throws InterruptedException {
        EditArtistsActivity activity = open(intent().putExtra("dispatchSearch", true));
        ((EditText) activity.findViewById(R.id.editArtistsTextView)).setText("Kestrel Lane");
        ((CheckBox) activity.findViewById(R.id.saveSearchCheckBox)).setChecked(true);
        activity.findViewById(R.id.confirmButton).performClick();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioThumbnailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kestrel Lane", next.getStringExtra("selection"));
        // The screen hands the fetched tracks to PlaybackSessionHolder rather than to the intent;
        // eight arrive, each tagged with the searched artist.
        List<AudioItem> tracks = PlaybackSessionHolder.getInstance().getRecentItems();
        assertEquals(8, tracks.size());
        for (AudioItem track : tracks) {
            assertEquals("Kestrel Lane", track.getArtistName());
        }
        assertTrue(AmpliTubePrefs.getArtists(app).contains("Kestrel Lane"));
        // History entries are stored with their own suffix added to the text typed.
        assertTrue(AmpliTubePrefs.getSearchHistory(app).contains("Kestrel Lane##searchhistory##"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyEntryCanBeDeleted() {
        AmpliTubePrefs.addSearchHistory(app, "Luna Marsh##searchhistory##");
        EditArtistsActivity activity = open(intent());
        ListView list = activity.findViewById(R.id.editArtistsListView);
        // The single history entry added above is the only row, and it offers a visible delete
        // button.
        assertEquals(1, list.getAdapter().getCount());

        View delete = list.getChildAt(0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertFalse(AmpliTubePrefs.getSearchHistory(app).contains("Luna Marsh##searchhistory##"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void editExistingRenamesTheEntryAndItsSongs() throws InterruptedException {
        AudioItem song = new AudioItem();
        song.setId("song-1");
        song.setTitle("Morning Lights");
        song.setPlaylistName("Road trip");
        SongHolder holder = new SongHolder();
        // The song is tied to the playlist key with its suffix, while the input below shows the
        // bare name "Road trip".
        holder.setPlaylistId("Road trip###!!###");
        holder.setSong(song);
        onWorker(() -> {
            DatabaseHelper.getInstance(app).insertVideo(holder);
            return null;
        });
        // The playlist also needs a prefs entry for the screen to edit it.
        AmpliTubePrefs.addArtist(app, "Road trip###!!###");

        EditArtistsActivity activity = open(intent().putExtra("editExisting", "Road trip###!!###"));
        EditText input = activity.findViewById(R.id.editArtistsTextView);
        assertEquals("Road trip", input.getText().toString());
        input.setText("Night drive");
        activity.findViewById(R.id.confirmButton).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(AmpliTubePrefs.getArtists(app).contains("Night drive###!!###"));
        assertFalse(AmpliTubePrefs.getArtists(app).contains("Road trip###!!###"));
        // The prefs rename is immediate, but the database rows move asynchronously, so the test
        // waits until the new key has songs and then checks that the old key has none.
        waitUntil(() -> !onWorker(() -> DatabaseHelper.getInstance(app).getVideosByPlaylist("Night drive###!!###")).isEmpty());
        assertTrue(onWorker(() -> DatabaseHelper.getInstance(app).getVideosByPlaylist("Road trip###!!###")).isEmpty());
    }

    @Test
    public void dispatchAddSongStoresTheTrackAsASingleSong() throws InterruptedException {
        AudioItem track = new AudioItem();
        // The track's id is the server's audio URL, so saving it has a real source to fetch.
        track.setId(SearchServer.shared().apiUrl().replace("/api/", "/audio/3.wav"));
        track.setArtistName("Velvet Harbor");
        track.setTitle("Harbor Song");
        track.setSourceUrl("Velvet Harbor - Harbor Song");

        EditArtistsActivity activity = open(intent()
                .putExtra("dispatchAddSong", track.getSourceUrl() + "!!!##!!!")
                .putExtra("dispatchAddSongData", track));
        EditText input = activity.findViewById(R.id.editArtistsTextView);
        // The input is prefilled with the source URL, with the suffix removed from the extra.
        assertEquals("Velvet Harbor - Harbor Song", input.getText().toString());
        input.setText("Harbor Song");
        activity.findViewById(R.id.confirmButton).performClick();

        waitUntil(activity::isFinishing);
        // The song is saved under the typed name plus the single-song suffix rather than the
        // prefilled text.
        assertTrue(AmpliTubePrefs.getArtists(app).contains("Harbor Song!!!##!!!"));
        List<SongHolder> stored = onWorker(() -> DatabaseHelper.getInstance(app).getVideosByPlaylist("Harbor Song!!!##!!!"));
        assertEquals(1, stored.size());
        // There is exactly one stored row, its kind is 1, and its id now names a local file that
        // exists.
        assertEquals(1, stored.get(0).getSong().getKind());
        assertTrue(new File(stored.get(0).getSong().getId()).isFile());
    }
}

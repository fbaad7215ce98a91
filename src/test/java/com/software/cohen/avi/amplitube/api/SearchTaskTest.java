/*
 * Runs SearchTask, ShuffleTask and the shared HTTP client against the shared search server inside
 * Robolectric. It checks paging, the stored-row cache, the no-match message and the merging of
 * several queries. Each task is started with execute() and then polled: the test idles the main
 * looper and sleeps until the listener has stored its argument. That way both the background work
 * and the main-thread delivery finish before any assertion.
 */
package com.software.cohen.avi.amplitube.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.SearchTask;
import com.software.cohen.avi.amplitube.ShuffleTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    private Activity activity;
    /**
     * The listener's argument is wrapped in a one-element array, so a null argument still marks
     * completion. The field itself is null only while waiting.
     */
    private Object[] result;

    @Before
    public void setUp() {
        SearchServer.shared();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the task the way the activities do and waits for its listener call. */
    private Object run(AsyncTask task) throws InterruptedException {
        // Reset so that a value left by an earlier run is not taken as this task's result.
        result = null;
        // The two task types set their listeners through separate fields, so the cast picks the
        // right one. Any other AsyncTask throws ClassCastException here.
        if (task instanceof SearchTask)
            ((SearchTask) task).listener = r -> result = new Object[]{r};
        else
            ((ShuffleTask) task).listener = r -> result = new Object[]{r};
        task.execute();
        // Up to 500 rounds of looper idling plus a 20 ms sleep each, about 10 seconds in all,
        // before the assertion below fails.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("task finished", result != null);
        return result[0];
    }

    @Test
    public void fetchesPagesStoresThemAndReadsTheCacheOnTheNextRun() throws Exception {
        SearchTask first = new SearchTask(activity, "Velvet Harbor", null, true);
        // A null listener argument means success. On failure the message is handed over instead,
        // as the no-match test shows.
        assertNull(run(first));
        List<AudioItem> page0 = first.getTracks();
        assertEquals(10, page0.size());
        assertEquals("1", first.getPage());
        for (AudioItem item : page0)
            assertEquals("Velvet Harbor", item.getArtistName());

        // Passing the returned page token "1" fetches the next ten tracks. The token advances to
        // "2", and the first id must differ from page 0's.
        SearchTask next = new SearchTask(activity, "Velvet Harbor", first.getPage());
        assertNull(run(next));
        assertEquals(10, next.getTracks().size());
        assertEquals("2", next.getPage());
        assertNotEquals(page0.get(0).getId(), next.getTracks().get(0).getId());

        // Within 15 minutes the same search is answered from the stored rows.
        SearchTask again = new SearchTask(activity, "Velvet Harbor", null);
        assertNull(run(again));
        assertEquals(10, again.getTracks().size());
        assertEquals("1", again.getPage());
        // Each key joins an id with its updated time. A track with the same id but a different
        // time would fail the check, so the rows must be the exact ones stored by the first run.
        Set<String> ids = new HashSet<>();
        for (AudioItem item : page0)
            ids.add(item.getId() + item.getUpdatedTime());
        for (AudioItem item : again.getTracks())
            assertTrue(ids.contains(item.getId() + item.getUpdatedTime()));
    }

    @Test
    public void theSearchClientHandsOnPlainJsonThatHasNoCallbackWrapper() throws Exception {
        // The stand-in's suggestion answer is plain JSON.
        okhttp3.Request request = new okhttp3.Request.Builder().url(System.getProperty("amplitube.suggest.url") + "kestrel").build();
        // The client built for the API base url is used for a request to the suggestion url. The
        // start of the body shows the JSON array arrives unchanged.
        try (okhttp3.Response response = HttpClientProvider.getRetrofit(System.getProperty("amplitube.api.url"))
                .callFactory().newCall(request).execute()) {
            assertTrue(response.body().string().startsWith("[\"kestrel\",[\"kestrel lane\""));
        }
    }

    @Test
    public void aQueryWithoutMatchSaysNoResultsFound() throws Exception {
        SearchTask task = new SearchTask(activity, "zzz nothing here", null);
        // The failure message reaches the listener and is also shown as the latest toast.
        assertEquals("No results found.", run(task));
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleMergesSeveralQueriesWithoutDuplicateIds() throws Exception {
        // "Velvet" and "Harbor" find the same first ten tracks; "Kestrel Lane" eight others.
        ShuffleTask task = new ShuffleTask(activity, Arrays.asList("Velvet", "Harbor", "Kestrel Lane"), null);
        assertNull(run(task));
        Set<String> ids = new HashSet<>();
        for (AudioItem item : task.getResults())
            assertTrue(ids.add(item.getId()));
        // Ten shared ids plus eight from the third query give 18. ids.add returns false for a
        // repeat, which would fail the assertion above.
        assertEquals(18, ids.size());
        assertEquals(Arrays.asList("Velvet", "Harbor", "Kestrel Lane"), task.getTitles());
        // There is one page token per query, in query order, and each is "1".
        assertEquals(Arrays.asList("1", "1", "1"), task.getPageTokens());
    }
}

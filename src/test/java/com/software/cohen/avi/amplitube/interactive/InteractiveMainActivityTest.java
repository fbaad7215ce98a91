/*
 * Robolectric tests of InteractiveMainActivity. Before each test, process state is reset and four
 * AudioItems are stored as PlaybackSessionHolder's recent items. Each test then drives the
 * activity down one path: a tap on a grid card, or a pick from the search box's suggestions. Both
 * paths are checked the same way: they must start AudioThumbnailsActivity with activityType 2 and
 * the index of the chosen item in the stored list, and the activity must be finishing.
 */
package com.software.cohen.avi.amplitube.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.FreshProcess;
import com.software.cohen.avi.amplitube.AudioThumbnailsActivity;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;
import com.software.cohen.avi.amplitube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractiveMainActivityTest {

    /**
     * Kept as a field and read only after the activity is built. If the activity reorders this
     * same list, indices taken from it match the order the screen uses.
     */
    private final List<AudioItem> recent = new ArrayList<>();

    @Before
    public void storeRecentTracks() throws Exception {
        FreshProcess.start();
        String[][] tracks = {{"Velvet Harbor", "Morning Lights"}, {"Luna Marsh", "Fog Lines"},
                {"DJ Polar", "Ice Floe"}, {"Mira Solen", "Sunroom"}};
        for (String[] track : tracks) {
            AudioItem item = new AudioItem();
            item.setArtistName(track[0]);
            item.setTitle(track[1]);
            // Artist and title joined give each item a distinct source value, for example "Luna
            // Marsh - Fog Lines".
            item.setSourceUrl(track[0] + " - " + track[1]);
            item.setPublishTime(1343290534000L);
            recent.add(item);
        }
        PlaybackSessionHolder.getInstance().setRecentItems(recent);
    }

    private static void assertOpensTrackList(InteractiveMainActivity activity, int index) {
        // Takes the next intent Robolectric recorded. If nothing was started this is null, and the
        // getComponent call fails the test.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioThumbnailsActivity.class.getName(), next.getComponent().getClassName());
        // The -1 defaults make a missing extra fail these checks rather than pass as 0.
        assertEquals(2, next.getIntExtra("activityType", -1));
        assertEquals(index, next.getIntExtra("selectedIndex", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardTapOpensTrackListAtItsIndex() {
        InteractiveMainActivity activity = Robolectric.buildActivity(InteractiveMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(recent.size(), grid.getAdapter().getItemCount());

        // The second card is used, but its index comes from the adapter position rather than being
        // assumed to be 1.
        View card = grid.getChildAt(1);
        int index = grid.getChildAdapterPosition(card);
        // The grid shows the list as shuffled in place.
        assertEquals(recent.get(index).getTitle(), ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The badge is 1-based: position 0 shows "#1".
        assertEquals("#" + (index + 1), ((TextView) card.findViewById(R.id.thumbnail_number)).getText().toString());

        card.performClick();
        assertOpensTrackList(activity, index);
    }

    @Test
    public void searchLabelOpensTrackListAtItsIndex() throws InterruptedException {
        InteractiveMainActivity activity = Robolectric.buildActivity(InteractiveMainActivity.class)
                .setup().windowFocusChanged(true).get();
        AutoCompleteTextView search = activity.findViewById(R.id.menuSearchAutoCompleteTextView);
        search.requestFocus();
        search.setText("Luna");
        // The filter runs on its own thread; then the box's list is opened.
        for (int i = 0; i < 250 && search.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        search.showDropDown();
        // "Luna" matches only one of the four stored items.
        assertEquals(1, search.getAdapter().getCount());

        // Queued UI work is drained between the steps, so the selection exists before the
        // completion is performed.
        shadowOf(Looper.getMainLooper()).idle();
        search.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        search.performCompletion();

        // The index is looked up by artist in the list as it stands now, after any reordering.
        int index = -1;
        for (int i = 0; i < recent.size(); i++) {
            if (recent.get(i).getArtistName().equals("Luna Marsh")) index = i;
        }
        assertEquals(View.GONE, activity.findViewById(R.id.menuSearchLinearLayout).getVisibility());
        assertOpensTrackList(activity, index);
    }
}

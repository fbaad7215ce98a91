package com.software.cohen.avi.amplitube;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    private int loads;

    private final EndlessScrollListener listener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            loads++;
        }
    };

    @Test
    public void loadsOnceWithinThresholdAndAgainOnlyAfterTheListGrows() {
        ListView view = new ListView(RuntimeEnvironment.getApplication());
        listener.onScroll(view, 0, 6, 50);
        assertEquals(0, loads);
        listener.onScroll(view, 35, 6, 50);
        assertEquals(1, loads);
        listener.onScroll(view, 40, 6, 50);
        assertEquals(1, loads);
        listener.onScroll(view, 40, 6, 70);
        assertEquals(1, loads);
        listener.onScroll(view, 55, 6, 70);
        assertEquals(2, loads);
    }
}

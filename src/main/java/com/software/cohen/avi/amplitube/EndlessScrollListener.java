package com.software.cohen.avi.amplitube;

import android.widget.AbsListView;

/**
 * An implementation of the AbsListView.OnScrollListener to listen to scroll events of
 * an AbsListView object like GridView or ListView. By giving the EndlessScrollListener an
 * AbsListView object it'll do the work of pagination (calling some code when the user has scrolled
 * to the end of the list).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
    /**
     * Number of remaining items below the visible ones at which more data gets loaded.
     */
    private int visibleThreshold = 10;
    /**
     * Total item count after the last load
     */
    private int previousTotal = 0;
    /**
     * True if we are still waiting for the last set of data to load.
     */
    private boolean loading = true;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // loading starts true, so the first call with any items only records the count. After a
        // request it stays true until the total grows, so a load that adds nothing stops further
        // requests.
        if (loading && (totalItemCount > previousTotal))
        {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 50 items, first visible 35 and 6 visible, 41 >= 40, so more are
        // requested.
        if (!loading && (firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold))
        {
            loading = true;
            onLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    /**
     * Called to load more data into the Adapter
     * once we scroll to the bottom of the page and reach a certain threshold.
     *
     * @param view AbsListView instance you want to use
     * @param firstVisibleItem item number of the first item of content that is visible
     * @param visibleItemCount number of currently visible items
     * @param totalItemCount max item number based on current Adapter data set
     */
    public abstract void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);


}

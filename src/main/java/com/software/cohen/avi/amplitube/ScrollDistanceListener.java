package com.software.cohen.avi.amplitube;

import android.util.SparseArray;
import android.widget.AbsListView;

/**
 * Listener that can be used to calculate the scroll distance for AbsListView (ListView and GridView).
 */
public abstract class ScrollDistanceListener implements AbsListView.OnScrollListener
{
    private SparseArray<Integer> childTops;
    private int scrolledDistance = 0;
    private int maxDistance;

    /**
     * Constructor
     *
     * @param maxDistance maximum scroll distance, the listener won't track the scroll distance beyond this threshold
     */
    public ScrollDistanceListener(int maxDistance)
    {
        this.maxDistance = maxDistance;
    }

    /**
     * Entry-point for checking the scroll distance and updating the current value
     *
     * @param view the listened view
     * @param firstVisibleItem first visible item in the view
     * @param visibleItemCount amount of visible items
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        // Clamping happens before reporting, so the callback always gets a value in [0,
        // maxDistance]. The sum below may overshoot until the next call: with max 100, distance 90
        // and dy 30, it stores 120, which is reported next time as 100.
        clampScroll();
        onDistanceChanged(scrolledDistance);

        // An empty list has no child tops, so the distance is left unchanged.
        if (view.getChildAt(0) != null)
        {
            int dy = computeScrollDelta(view, firstVisibleItem, visibleItemCount);
            if ((scrolledDistance < maxDistance && dy > 0) || (scrolledDistance > 0 && dy < 0))
            {
                scrolledDistance += dy;
            }
        }
    }
    /**
     * Clamp current scroll value within [0,maxDistance] range
     */
    private void clampScroll()
    {
        if (scrolledDistance > maxDistance)
        {
            scrolledDistance = maxDistance;
        }
        else if (scrolledDistance < 0)
        {
            scrolledDistance = 0;
        }
    }
    /**
     * This is how we track the scroll shift
     */
    public int computeScrollDelta(AbsListView absListView, int firstVisibleItem, int visibleItemCount)
    {
        // Tops are keyed by adapter position, so a row can be matched between two calls even after
        // it moves to another child slot.
        SparseArray<Integer> oldChildTops = childTops;
        childTops = new SparseArray<Integer>();
        for (int absIndex = 0, relIndex = 0; relIndex < visibleItemCount; absIndex++, relIndex++)
        {
            childTops.put(firstVisibleItem + absIndex, absListView.getChildAt(relIndex).getTop());
        }
        /**
         * Now we need at least old and new top values, which we'll use to determine the shift
         */
        if (oldChildTops != null)
        {
            for (int i = 0; i < oldChildTops.size(); i++)
            {
                int oldIndex = oldChildTops.keyAt(i);
                int oldTop = oldChildTops.get(oldIndex);
                Integer newTop = childTops.get(oldIndex);
                if (newTop != null)
                {
                    // The delta is positive when content moved up: row 5 at top 40 and now at 10
                    // gives 30. The first row present in both snapshots decides.
                    return oldTop - newTop;
                }
            }
        }
        // The first call, or no row visible in both snapshots, counts as no movement.
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i)
    {
    }

    /**
     * Callback for getting scroll distance updates
     */
    public abstract void onDistanceChanged(int distance);
}

// Stand-in for the hint overlay library's listener (not served): what the overlay reports.
package com.showcase.target;

public interface ShowcaseListener {
    void onTargetClick(ShowcaseView view);

    void onOuterClick(ShowcaseView view);

    void onCancel(ShowcaseView view);

    void onTargetLongClick(ShowcaseView view);
}

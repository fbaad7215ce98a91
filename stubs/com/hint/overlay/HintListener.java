// Stand-in for the hint overlay library's listener (not served): what the overlay reports.
package com.hint.overlay;

public interface HintListener {
    void onTargetClick(HintView hint);

    void onTargetLongClick(HintView hint);

    void onTargetCancel(HintView hint);

    void onOuterCircleClick(HintView hint);
}

package com.mibetia.dict.detail;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that gives every scroll the same 700 ms duration, whatever duration the caller asks
 * for.
 */
public final class FixedDurationScroller extends Scroller
{

    /**
     * Applied by both startScroll overloads.
     */
    private static final int SCROLL_DURATION = 700; //in milliseconds

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}

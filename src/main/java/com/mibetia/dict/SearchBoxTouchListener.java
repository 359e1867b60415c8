/*
 * Treats a finger-down near the right edge of the search box as a tap on its clear area, emptying
 * the text and consuming the event; other touches pass through to the box.
 */
package com.mibetia.dict;

import android.view.MotionEvent;
import android.view.View;

import com.mibetia.dict.util.ScreenUtils;

final class SearchBoxTouchListener implements View.OnTouchListener {

    final ReferenceActivity activity;

    SearchBoxTouchListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // E.g. a 400 px wide box with 10 px right padding, where 25 dp is 50 px, clears on touches
        // with x above 340.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A touch on the clear area at the right edge empties the search box
            if (event.getX() > this.activity.searchBox.getMeasuredWidth() - this.activity.searchBox.getPaddingRight() - ScreenUtils.dpToPixels(25, this.activity)) {
                this.activity.searchBox.setText("");
                // Returning true consumes the touch so the box does not also handle it.
                result = true;
            } else if (this.activity.searchBox.hasFocus())
            {
                if (this.activity.detailPanel.isReady()) {
                    this.activity.detailPanel.getStatusLabel();
                }
            }
        }

        return result;
    }

}

/*
 * When the search box gains focus and the detail panel is ready, asks that panel for its status
 * label, as SearchBoxTouchListener does on touch.
 */
package com.mibetia.dict;

import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {

    final ReferenceActivity activity;

    SearchFocusListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && activity.detailPanel.isReady()) {
            activity.detailPanel.getStatusLabel();
        }
    }
}

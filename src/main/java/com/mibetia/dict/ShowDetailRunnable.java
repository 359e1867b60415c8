/*
 * Defers showing one entry in the activity's detail view, always with full detail, until a handler
 * or thread runs it.
 */
package com.mibetia.dict;

import com.mibetia.dict.d.DictionaryEntry;

final class ShowDetailRunnable implements Runnable {
    final DictionaryEntry item;

    final ReferenceActivity activity;

    ShowDetailRunnable(ReferenceActivity activity, DictionaryEntry item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.showDetail(item, true);
    }
}

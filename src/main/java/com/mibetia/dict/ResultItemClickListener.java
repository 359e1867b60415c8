/*
 * Handles a tap on a result row: hides the keyboard, then opens wiki entries as wiki pages and
 * other entries in the detail view, with full detail when the active source asks for it.
 */
package com.mibetia.dict;

import android.view.View;
import android.widget.AdapterView;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.util.ScreenUtils;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {

    final ReferenceActivity activity;

    ResultItemClickListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        ScreenUtils.hideKeyboard(activity, parent, activity.searchBox);

        DictionaryEntry item = (DictionaryEntry)parent.getItemAtPosition(position);
        // Null rows and rows with rank -1 are ignored when tapped.
        if ((item != null) && (item.getRank() != -1)) {

            if(item.getSource() == EntrySource.SourceWiki) {

                ReferenceActivity.showWikiPage(activity, item);

            } else if(item != null) {

                activity.showDetail(item, activity.activeSource.showsFullDetail());
            }
        }
    }
}

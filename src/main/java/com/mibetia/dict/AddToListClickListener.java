/*
 * Selects the tab of the registry's sibling of the activity's active search source, making that
 * sibling visible first when it is hidden.
 */
package com.mibetia.dict;

import android.view.View;

import com.mibetia.dict.datasource.SearchAdapter;
import com.mibetia.dict.datasource.SourceRegistry;

final class AddToListClickListener implements View.OnClickListener {

    final ReferenceActivity activity;

    AddToListClickListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {

        SourceRegistry registry = SourceRegistry.getInstance();

        SearchAdapter sibling = registry.findSibling(activity.activeSource);
        int position = registry.indexOfVisible(sibling);

        // A position of -1 means the sibling is not among the visible sources; it is enabled, the
        // visible list is refiltered, and the position is looked up again so the tab selection
        // gets its new index instead of -1.
        if(position == -1) {
            sibling.setEnabled(true);
            registry.filterVisible();

            activity.tabAdapter.notifyDataSetChanged();

            position = registry.indexOfVisible(sibling);
        }

        activity.tabAdapter.selectTab(position, true);
    }
}

/*
 * View click handler on the detail screen that starts the activity IntentFactory builds from the
 * screen's activity, leaving the current one open.
 */
package com.mibetia.dict;

import android.content.Intent;
import android.view.View;

import com.mibetia.dict.util.IntentFactory;

final class StartActivityClickListener implements View.OnClickListener {

    final DetailScreen owner;

    StartActivityClickListener(DetailScreen owner) {
        super();
        this.owner = owner;
    }

    public final void onClick(View view) {

        Intent mainIntent = IntentFactory.createIntent(this.owner.activity);
        this.owner.activity.startActivity(mainIntent);
    }
}

/*
 * Dialog button handler that starts the intent IntentFactory builds for the activity; unlike
 * LaunchAndFinishClickListener, it leaves the current activity running.
 */
package com.mibetia.dict;

import android.content.DialogInterface;
import android.content.Intent;

import com.mibetia.dict.util.IntentFactory;

final class OpenIntentClickListener implements DialogInterface.OnClickListener {
    final ReferenceActivity activity;

    OpenIntentClickListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {

        Intent mainIntent = IntentFactory.createIntent(activity);
        activity.startActivity(mainIntent);
    }
}

/*
 * Dialog button handler that starts the stored intent and then finishes the activity, so the
 * activity leaves the back stack after handing over.
 */
package com.mibetia.dict;

import android.content.DialogInterface;
import android.content.Intent;

final class LaunchAndFinishClickListener implements DialogInterface.OnClickListener {

    final ReferenceActivity activity;
    final Intent intent;

    LaunchAndFinishClickListener(ReferenceActivity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(intent);
        activity.finish();
    }
}

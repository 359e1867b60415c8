/*
 * Dialog button handler that does nothing, for buttons whose only effect is closing the dialog.
 */
package com.mibetia.dict;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    final ReferenceActivity activity;

    NoOpClickListener(ReferenceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {/*noop*/}
}

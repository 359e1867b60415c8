/*
 * Handles the "not this time" button of the buy prompt. It closes the dialog and finishes the
 * activity.
 */
package com.mibetia.dict.license;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnClickListener {
	final BuyPromptTask promptTask;

	ExitOnCancelListener(BuyPromptTask promptTask) {
		this.promptTask = promptTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		promptTask.owner.activity.finish();
	}

}

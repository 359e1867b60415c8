/*
 * Handles the "take me there" button of the buy prompt. It opens the full-version page and
 * requests removal of the running app.
 */
package com.mibetia.dict.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mibetia.dict.util.IntentFactory;

final class UninstallOnClickListener implements DialogInterface.OnClickListener {
	final BuyPromptTask promptTask;

	UninstallOnClickListener(BuyPromptTask promptTask) {
		this.promptTask = promptTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The full-version page starts first, then the delete request for this package (for
		// example "package:com.example.app"). Both run before the dialog is dismissed and the
		// activity finishes.
		promptTask.owner.activity.startActivity(IntentFactory.createFullVersionIntent(promptTask.owner.activity));
		promptTask.owner.activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + promptTask.owner.activity.getPackageName())));
		dialog.dismiss();
		promptTask.owner.activity.finish();
	}
}

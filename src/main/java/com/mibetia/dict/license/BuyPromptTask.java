/*
 * Shows a dialog that asks the user to buy the full version, and it runs on the UI thread after a
 * license is denied.
 */
package com.mibetia.dict.license;

import android.app.AlertDialog;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;

final class BuyPromptTask implements Runnable {
	final LicenseVerifier owner;

	BuyPromptTask(LicenseVerifier owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The dialog can't be cancelled, so the user has to pick a button. Either button leads to
		// the activity being finished.
		AlertDialog.Builder builder = new AlertDialog.Builder(StaticContextApplication.getActivityContext());
		builder
			.setMessage(R.string.buy_need_to_buy)
			.setCancelable(false)
			.setPositiveButton(R.string.buy_take_me_there, new UninstallOnClickListener(this))
			.setNegativeButton(R.string.buy_not_this_time, new ExitOnCancelListener(this))
		;
		builder.create().show();
	}
}

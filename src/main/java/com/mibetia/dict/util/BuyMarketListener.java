/*
 * Opens the store page of the full version on click, with no wrapped listener. It closes the
 * dialog first.
 */
package com.mibetia.dict.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mibetia.dict.engslo.free.R;

final class BuyMarketListener implements DialogInterface.OnClickListener {

	final Context context;

	BuyMarketListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A failed start of the "market" intent is only logged, so the click never throws.
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + context.getResources().getString(R.string.fullVersionPackage)));
			context.startActivity(i);
		} catch (Exception e) {
			Log.d(UiHelper.TAG, "Error while starting market intent", e);
		}
	}
}

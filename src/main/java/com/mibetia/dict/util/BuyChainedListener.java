/*
 * Wraps an optional click listener and opens the store page of the full version.
 */
package com.mibetia.dict.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mibetia.dict.engslo.free.R;

final class BuyChainedListener implements DialogInterface.OnClickListener {

    final DialogInterface.OnClickListener listener;
	final Context context;

	BuyChainedListener(DialogInterface.OnClickListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The wrapped listener runs first, while the dialog is still open. A null listener is
		// skipped.
		if (listener != null)
			listener.onClick(dialog, which);

		dialog.dismiss();
		// Any failure to start the store intent is logged and swallowed, such as no app handling
		// the "market" scheme. The dialog is already dismissed by then.
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + context.getResources().getString(R.string.fullVersionPackage)));
			context.startActivity(i);
		}
		catch (Exception e) {
			Log.d(UiHelper.TAG, "Error while starting market intent", e);
		}
	}
}

/*
 * Runs an optional wrapped listener and then dismisses the dialog. A null listener only dismisses.
 */
package com.mibetia.dict.util;

import android.content.DialogInterface;

final class ChainedDismissListener implements DialogInterface.OnClickListener {

	final DialogInterface.OnClickListener listener;

	ChainedDismissListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (listener != null)
			listener.onClick(dialog, which);

		dialog.dismiss();
	}
}

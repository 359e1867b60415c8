package com.mibetia.dict.util;

import android.content.DialogInterface;

/**
 * Closes the dialog on click and does nothing else.
 */
final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

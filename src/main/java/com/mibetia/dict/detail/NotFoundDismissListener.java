/*
 * Dialog button listener for the word-not-found alert that just dismisses the dialog it belongs
 * to.
 */
package com.mibetia.dict.detail;

import android.content.DialogInterface;

final class NotFoundDismissListener implements DialogInterface.OnClickListener
{
	NotFoundDismissListener(final WordSelectedHandler owner)
	{
		this.owner = owner;
	}
	
	final WordSelectedHandler owner;
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}
}

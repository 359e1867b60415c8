/*
 * Dialog button listener that keeps a ReferenceActivity reference but does nothing when any button
 * is pressed.
 */
package com.mibetia.dict;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener 
{
	final ReferenceActivity activity;
	
	EmptyDialogClickListener(ReferenceActivity activity)
	{
		this.activity = activity;
	}
	
 	@Override
 	public final void onClick(DialogInterface dialogInterface, int i) 
 	{}
}

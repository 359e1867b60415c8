/*
 * Callback for when an import finishes: it refreshes the activity's sources, redraws its list
 * adapter, then dismisses its progress dialog.
 */
package com.mibetia.dict;

import com.mibetia.dict.wordlists.ImportListener;

final class RefreshListener implements ImportListener
{
	final ReferenceActivity activity;
	
	RefreshListener(ReferenceActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onFinished()
	{
		ReferenceActivity.refreshSources(this.activity);
		this.activity.adapter.notifyDataSetChanged();
		this.activity.progressDialog.dismiss();
	}
}

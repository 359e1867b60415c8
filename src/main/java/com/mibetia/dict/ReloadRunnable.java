/*
 * Reloads the activity's data and then shows again whichever source was active before the reload.
 */
package com.mibetia.dict;

import com.mibetia.dict.datasource.SearchAdapter;

final class ReloadRunnable implements Runnable
{
	final ReferenceActivity activity;
	
	ReloadRunnable(ReferenceActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Taken before reloadData runs, so the same adapter can be passed to showSource
		// afterwards.
		SearchAdapter adapter = this.activity.activeSource;
		
		ReferenceActivity.reloadData(this.activity);
		
		this.activity.showSource(adapter);
	}
}

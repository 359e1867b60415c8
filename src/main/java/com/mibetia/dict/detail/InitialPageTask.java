/*
 * Runnable that opens the starting page: it moves the pager to the saved recents index, or shows
 * page zero directly when the index is zero or only one recent exists.
 */
package com.mibetia.dict.detail;

import android.view.View;

final class InitialPageTask implements Runnable
{
	InitialPageTask(final DetailActivity activity)
	{
		this.activity = activity;
	}
	final DetailActivity activity;
	
	@Override
	public final void run()
	{
		if (this.activity.recents.size() != 1 && this.activity.recentsIndex != 0)
		{
			this.activity.pager.setCurrentItem(this.activity.recentsIndex);
		}
		else
		{
			final View firstPage=this.activity.pageAdapter.getPageView(0);
		
			this.activity.showPage(firstPage);
		}
	}
}

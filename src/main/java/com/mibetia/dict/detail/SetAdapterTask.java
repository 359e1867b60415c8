/*
 * Runnable that builds a fresh pager adapter, stores it on the activity, sets it on the pager and
 * then registers a PageChangeListener.
 */
package com.mibetia.dict.detail;

final class SetAdapterTask implements Runnable
{
	SetAdapterTask(final DetailActivity activity)
	{
		this.activity = activity;
	}
	final DetailActivity activity;
	
	@Override
	public final void run()
	{
		this.activity.pageAdapter = new DetailPagerAdapter(this.activity);
        activity.pager.setAdapter(this.activity.pageAdapter);
        activity.pager.setOnPageChangeListener(new PageChangeListener(this.activity));
	}
}

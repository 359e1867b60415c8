/*
 * Delayed runnable that shows the page view at the stored position and sets the recents index from
 * the pager's current item, read when the task runs.
 */
package com.mibetia.dict.detail;

import android.view.View;

final class PageSelectedTask implements Runnable
{
	PageSelectedTask(final PageChangeListener owner, final int index)
	{
		this.listener = owner;
		this.position = index;
	}
	
	final PageChangeListener listener;
	final int position;
	
	@Override
	public final void run()
	{
		final View currentWordView = this.listener.activity.pageAdapter.getPageView(position);
		
		
		listener.activity.recentsIndex = listener.activity.pager.getCurrentItem();
		listener.activity.showPage(currentWordView);
	}
}

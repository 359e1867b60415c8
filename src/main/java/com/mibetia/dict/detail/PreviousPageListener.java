/*
 * Steps the pager back one recents entry on click; at index zero nothing happens.
 */
package com.mibetia.dict.detail;

import android.view.View;

final class PreviousPageListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	PreviousPageListener(final DetailActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public final void onClick(final View view)
	{
		if (this.activity.recentsIndex > 0)
		{
			// While disabled the button ignores taps, so each press moves the index once.
			view.setEnabled(false);
			this.activity.recentsIndex--;
			
			this.activity.pager.setCurrentItem(this.activity.recentsIndex);
		}
	}
}

/*
 * Steps the pager to the next recents entry on click; on the last entry nothing happens.
 */
package com.mibetia.dict.detail;

import android.view.View;

final class NextPageListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	NextPageListener(final DetailActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public final void onClick(final View view)
	{
		if (this.activity.recentsIndex < this.activity.recents.size() - 1)
		{
			// While disabled the button ignores taps, so the index moves only once per press.
			view.setEnabled(false);
			this.activity.recentsIndex++;
			
			this.activity.pager.setCurrentItem(this.activity.recentsIndex);
		}
	}
}

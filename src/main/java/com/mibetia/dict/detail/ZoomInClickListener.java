/*
 * Click listener that passes every click to the static DetailActivity.zoomIn, using the activity
 * it was built for and ignoring the clicked view.
 */
package com.mibetia.dict.detail;

import android.view.View;

/**
 * Zooms the current word in.
 */
final class ZoomInClickListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	ZoomInClickListener(final DetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view)
	{
		DetailActivity.zoomIn(this.activity);
	}
}

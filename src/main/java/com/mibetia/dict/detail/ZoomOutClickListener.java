/*
 * Click listener that passes every click to the static DetailActivity.zoomOut, using the activity
 * it was built for and ignoring the clicked view.
 */
package com.mibetia.dict.detail;

import android.view.View;

/**
 * Zooms the current word out.
 */
final class ZoomOutClickListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	ZoomOutClickListener(final DetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view)
	{
		DetailActivity.zoomOut(this.activity);
	}
}

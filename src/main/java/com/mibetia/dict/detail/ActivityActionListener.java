package com.mibetia.dict.detail;

import android.view.View;

/**
 * Zooms the current word in.
 */
final class ActivityActionListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	ActivityActionListener(final DetailActivity dictionaryApp)
	{
		this.activity = dictionaryApp;
	}
	
	@Override
	public final void onClick(final View view)
	{
		DetailActivity.zoomIn(this.activity);
	}
}

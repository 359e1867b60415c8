package com.mibetia.dict.detail;

import android.view.View;

/**
 * Zooms the current word out.
 */
final class ActivityActionListenerB implements View.OnClickListener
{
	final DetailActivity activity;
	
	ActivityActionListenerB(final DetailActivity dictionaryApp)
	{
		this.activity = dictionaryApp;
	}
	
	@Override
	public final void onClick(final View view)
	{
		DetailActivity.zoomOut(this.activity);
	}
}

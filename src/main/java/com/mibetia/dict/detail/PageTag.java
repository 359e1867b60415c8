/*
 * Plain holder pairing a pager position with its page view.
 */
package com.mibetia.dict.detail;

import android.view.View;

public final class PageTag
{
	public int position;
	public View pageView;
}

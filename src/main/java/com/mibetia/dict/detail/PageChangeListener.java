/*
 * Drives the detail pager's page-change effects. Every scroll resets all adapter pages, and a
 * selected page is shown 300 ms later through PageSelectedTask. Dragging shrinks the pager, and it
 * scales back to full size once it settles.
 */
package com.mibetia.dict.detail;

import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{
	PageChangeListener(final DetailActivity activity)
	{
		this.activity = activity;
	}
	
	final DetailActivity activity;
	private boolean wasDragging;
	
	@Override
	public final void onPageSelected(final int index)
	{
		this.activity.pager.postDelayed(new PageSelectedTask(this, index), 300);
	}
	
	@Override
	public final void onPageScrolled(final int index, final float x,
			final int y)
	{
		this.activity.pageAdapter.resetAll();
	}
	
	@Override
	public final void onPageScrollStateChanged(final int state)
	{
		Animation anim = null;
		
		// wasDragging lets a drag that goes straight to IDLE, without settling, still scale back
		// up; clearing the flag keeps a later IDLE from repeating the animation.
		if (state == ViewPager.SCROLL_STATE_SETTLING || (wasDragging && state == ViewPager.SCROLL_STATE_IDLE))
		{
			this.wasDragging = false;
			anim = new ScaleAnimation(0.9f, 1.0f, 0.95f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else if (state == ViewPager.SCROLL_STATE_DRAGGING)
		{
			this.wasDragging = true;
			anim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.95f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		
		if (anim != null)
		{
			// Fill-after keeps the end scale, so the pager stays shrunk from the start of a drag
			// until release.
			anim.setFillAfter(true);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(300);
			this.activity.pager.startAnimation(anim);
		}
	}
}

package com.mibetia.dict.detail;

import android.view.View;

/**
 * Provides a more convenient way to create page views
 * and bind data to the detail view.
 */
public interface DetailPageFactory
{
	/**
	 * Creates and returns a page view to be used
	 * in the pager.
	 * @param index the index of the page
	 * @return the created page view
	 */
	View createPageView(int index);
	
	/**
	 * Binds the detail view to the correct piece of data.
	 * @param detailView the detail view to bind
	 * @param index the index of the page
	 */
	void bindPage(DetailView detailView, int index);
	
	
	/**
	 * Determines the number of pages available in the pager.
	 */
	int getPageCount();
}

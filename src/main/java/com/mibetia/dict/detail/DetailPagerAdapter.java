package com.mibetia.dict.detail;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mibetia.dict.engslo.free.R;

import java.util.ArrayList;

/**
 * Pager adapter that builds page views through the factory. It keeps the live views so they can be
 * found by position, rebound or reset.
 */
public final class DetailPagerAdapter extends PagerAdapter 
{
	private DetailPageFactory viewFactory;
    /**
     * Only pages currently instantiated. Each view's tag is a PageTag.
     */
    private ArrayList pageViews;

    /**
     * Creates the pager adapter
     * @param viewFactory The factory that produces the views
     */
    public DetailPagerAdapter(DetailPageFactory viewFactory) {
        pageViews = new ArrayList();
        this.viewFactory = viewFactory;
    }

    /**
     * Called to delete the pager page
     * @param container The pager container
     * @param position The pager index of the item to delete
     * @param object The view associated with the container
     */
    @Override 
    public void destroyItem(View container, int position, Object object) {

    	// Resets the detail view before the page is removed from the pager.
    	getDetailView((View)(object)).reset();
    	
    	// Keeps getPageView from returning a destroyed page.
    	pageViews.remove(object);

        ((ViewPager) container).removeView((View) object);
    }

    /**
     * @inheritDoc
     */
    @Override 
    public void finishUpdate(View container) {
    }

    /**
     * Returns the number of pages
     * @return The number of pages
     */
    @Override 
    public int getCount() {
       // The factory decides the page count.
       return viewFactory.getPageCount();
        
    }

    /**
     * Instantiates the pager's page item
     * @param container The pager container
     * @param position The pager index of the item to instantiate
     * @return The view associated with the item
     */
    @Override 
    public Object instantiateItem(View container, int position) {
        // Ask the page factory to create a new view for this position.
        
    	View item = viewFactory.createPageView(position);
        
        ((ViewPager) container).addView(item, 0);
        ((PageTag)item.getTag()).position=position;
        
        // Factory views must carry a PageTag tag; position is written into it just above.
        pageViews.add(item);
        
        return item;
    }

    /**
     * @inheritDoc
     */
    @Override 
    public boolean isViewFromObject(View container, Object object) {
        // instantiateItem returns the view itself, so the key and the view are equal.
        return container.equals(object);
    }

    /**
     * @inheritDoc
     */
    @Override 
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * @inheritDoc
     */
    @Override 
    public Parcelable saveState() {
        // No state is saved, so pages are rebuilt from the factory.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override 
    public void startUpdate(View container) {
    }

    /**
     * Returns null when the page has no R.id.detailView child.
     */
    public static DetailView getDetailView(final View containerView)
	{
		return (DetailView)containerView.findViewById(R.id.detailView);
	}

	/**
	 * Linear search of live pages. Returns null if none has this position.
	 */
	public final View getPageView(final int viewIndex)
	{
		View result=null;
		
		int i=0;
		
		while (result == null && i < pageViews.size())
		{
			if (((PageTag)((View)pageViews.get(i)).getTag()).position == viewIndex)
			{
				result=(View)pageViews.get(i);
			}
			
			i++;
		}
		
		return result;
	}
	
	/**
	 * Binds every live page again for its position.
	 */
	public final void refreshViews()
	{
		for(final Object view : pageViews)
		{
			final View pageView=(View)view;
			final DetailView dv=getDetailView(pageView);
			
			final int position=((PageTag)pageView.getTag()).position;
			
			this.viewFactory.bindPage(dv, position);
		}
	}
	
	public final void resetAll()
	{
		for(final Object view : pageViews)
		{
			final View pageView=(View)view;
			final DetailView dv=getDetailView(pageView);
			dv.reset();
		}
	}
}

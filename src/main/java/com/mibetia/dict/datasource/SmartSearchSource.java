/*
 * Adapter for Simple-mode search results from one of two dictionaries, picked by an Integer key of
 * 0 or 1. While active, typed text goes after a 500 ms debounce to SmartSearchSuggestRunnable.
 * While inactive it goes to SmartSearchQueryRunnable, which only counts matches through
 * countHandler so the subtitle can show the number. Text that comes before dictionaryLoaded is
 * held in pendingQuery and replayed by update, or by onActivate when the source becomes active.
 * Full results come back through resultHandler.
 */
package com.mibetia.dict.datasource;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.index.SearchMode;
import com.mibetia.dict.index.WordSearch;
import com.mibetia.dict.util.DrawableIds;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public final class SmartSearchSource extends SourceBase implements Observer 
{
	/**
	 * Latest full result list; a count message sets it to null, which leaves a single placeholder
	 * row.
	 */
	ArrayList results;
	/**
	 * Text waiting for a search; compared with lastQuery to skip repeats.
	 */
	String pendingQuery;
	/**
	 * Set when dictionaryLoaded fires; onActivate, update and the query runnable start searches
	 * only after that.
	 */
	boolean ready;
	/**
	 * True from queueing a full search until its result arrives; it picks the loading entry over
	 * the no-results entry.
	 */
	boolean searching;
	/**
	 * Shown as the subtitle; set from a count message or from the size of a result list.
	 */
	int count;
	
	/**
	 * The debounced runnables are posted to these handlers, so removeCallbacks on the same handler
	 * cancels an earlier posting.
	 */
	final Handler resultHandler = new SmartSearchResultHandler(this);
	final Handler countHandler = new SmartSearchCountHandler(this);
	
	private final SmartSearchQueryRunnable queryRunnable = new SmartSearchQueryRunnable(this);
	private final SmartSearchSuggestRunnable suggestRunnable = new SmartSearchSuggestRunnable(this);
	
	public SmartSearchSource(Integer key) 
	{
		super(key);
		SourceRegistry.dictionaryLoaded.addObserver(this);
	}

	@Override
	public final int getCount() 
	{
		// Always at least one row, so a placeholder can show when there are no results.
		return (this.results == null || this.results.isEmpty() ? 1 : this.results.size());
	}

	@Override
	public final Object getItem(int position) 
	{
		// Precedence: the not-ready entry before loading, then the result at this position, then
		// loading while a search runs, else no results.
		return (this.ready ? (this.results != null && position < this.results.size() ? this.results.get(position) : this.searching ? this.getLoadingEntry() : this.getNoResultsEntry()) : this.getNotReadyEntry());
	}

	@Override
	public final int getPositionForSection(int sectionIndex)
	{
		return 0;
	}

	@Override
	public final int getSectionForPosition(int position) 
	{
		return 0;
	}

	@Override
	public final Object[] getSections()
	{
		return null;
	}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		String query = s.toString();
		
		// Removing the earlier posting first means only the text present 500 ms after the last
		// change gets used.
		if(this.isActive())
		{
			this.resultHandler.removeCallbacks(this.suggestRunnable);
			this.suggestRunnable.query = query;
			this.resultHandler.postDelayed(this.suggestRunnable, 500L);
		}
		else
		{
			this.countHandler.removeCallbacks(this.queryRunnable);
			
			this.queryRunnable.query = query;
			this.countHandler.postDelayed(this.queryRunnable, 500L);
		}
	}
	
	@Override
	public final void onActivate() 
	{
		super.onActivate();
		
		// A differing pending query becomes a full search if ready; if not ready it stays pending
		// for update. Equal or blank pending text is dropped.
		if(!TextUtils.isEmpty(this.pendingQuery) && !this.pendingQuery.equals(this.lastQuery))
		{ // Query may need to be updated if deactivated
			if(this.ready)
			{
				this.lastQuery = this.pendingQuery;
				this.searching = true;
				WordSearch.getInstance().queueSearchMode(this.lastQuery, ((Integer)key).intValue(), this.resultHandler, SearchMode.Simple);
				// Observers learn of the loading state at once, before results arrive.
				SourceRegistry.resultsChanged.notifyObservers();
			}
		}
		else this.pendingQuery = null; // Query is same or blank
	}
	
	@Override
	public final int getThemeAttr() 
	{
		return R.attr.tabicon_smartsearch;
	}
	
	@Override
	public final int getIconResId() 
	{
		return DrawableIds.iconIds[((Integer)key).intValue()];
	}
	
	@Override
	public final String getSubtitle()
	{
		return String.valueOf(this.count);
	}
	
	@Override
	public final String getDescription()
	{
		Resources resources = StaticContextApplication.getApplication().getResources();
		String dictName = resources.getString(
				((Integer)key).intValue() == 0 ? R.string.wcLang0 : R.string.wcLang1
				);
		
		return resources.getString(R.string.datasource_desc_smartsearch, dictName);
	}
	
	@Override
	public final boolean isEnabled()
	{
		// Disabled by default, stored per class and dictionary key.
		return AppPreferences.getInstance().getBooleanFor(this.getClass(), ((Integer)key).intValue(), false);
	}
	
	@Override
	public final void setEnabled(boolean enabled)
	{
		AppPreferences.getInstance().putBooleanFor(this.getClass(), ((Integer)key).intValue(), enabled);
	}
	
	
	@Override
	public final int getTitleRes()
	{
		return ((Integer)key).intValue() == 0 ? R.string.wcLang0 : R.string.wcLang1;
	}
	
	@Override
	public final int getDescriptionRes()
	{
		// The description resource is the opposite language of the title: key 0 gives wcLang1 and
		// any other key gives wcLang0.
		return ((Integer)key).intValue() == 0 ? R.string.wcLang1 : R.string.wcLang0;
	}
	
	@Override
	public final void update(Observable o, Object arg) 
	{
		if(o == SourceRegistry.dictionaryLoaded)
		{ // Gets the counts for this dictionary
			this.ready = true;
			
			if(!TextUtils.isEmpty(this.pendingQuery) && !this.pendingQuery.equals(this.lastQuery))
			{
				if(this.isActive())
				{ // Active, so get results
					this.lastQuery = this.pendingQuery;
					this.searching = true;
					WordSearch.getInstance().queueSearchMode(this.lastQuery, ((Integer)key).intValue(), this.resultHandler, SearchMode.Simple);
					SourceRegistry.resultsChanged.notifyObservers();
				}
				else
				{ // Not active, so get count; the runnable skips the text that is still pending
					// The re-posted runnable uses the text it last got in onTextChanged and sets
					// pendingQuery again when it proceeds.
					this.pendingQuery = null;
					this.countHandler.post(this.queryRunnable);
				}
			}
			else this.pendingQuery = null; // Query is same or blank
		}
	}
}

/*
 * Runs a suggestion search for the query its owner set, skipping empty and repeated queries. While
 * the owner is not ready it only keeps the query as pending.
 */
package com.mibetia.dict.datasource;

import android.text.TextUtils;

import com.mibetia.dict.index.SearchMode;
import com.mibetia.dict.index.WordSearch;

/**
 * The active tab's debounced full search, run as onActivate runs one.
 */
final class SmartSearchSuggestRunnable implements Runnable
{
	String query;
	final SmartSearchSource owner;
	
	SmartSearchSuggestRunnable(SmartSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		if(!TextUtils.isEmpty(this.query) && !this.query.equals(this.owner.lastQuery))
		{
			// Kept before the dictionary loads so update() runs it once ready.
			this.owner.pendingQuery = this.query;
			
			if(this.owner.ready)
			{
				this.owner.lastQuery = this.query;
				this.owner.searching = true;
				// The owner's key must be an Integer. Example: running twice with "house" makes
				// one search, since lastQuery then equals the query.
				WordSearch.getInstance().queueSearchMode(this.query, ((Integer)owner.key).intValue(), this.owner.resultHandler, SearchMode.Suggestion);
				SourceRegistry.resultsChanged.notifyObservers();
			}
		}
	}
}

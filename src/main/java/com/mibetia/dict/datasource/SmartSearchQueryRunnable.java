/*
 * Debounced task that starts a count-only search in Simple mode for text typed while its
 * SmartSearchSource is inactive.
 */
package com.mibetia.dict.datasource;

import android.text.TextUtils;

import com.mibetia.dict.index.SearchMode;
import com.mibetia.dict.index.WordSearch;

final class SmartSearchQueryRunnable implements Runnable
{
	String query;
	final SmartSearchSource owner;
	
	SmartSearchQueryRunnable(SmartSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		// Proceeds only for non-empty text that differs from the pending query or, when none is
		// pending, from the last searched query; e.g. with pendingQuery null and lastQuery "cat",
		// "cat" is skipped and "cats" proceeds.
		if(!TextUtils.isEmpty(this.query) && 
				(
						(this.owner.pendingQuery == null || !this.owner.pendingQuery.equals(this.query)) && 
						(this.owner.pendingQuery != null || this.owner.lastQuery == null || !this.owner.lastQuery.equals(this.query))
				)
		)
		{
			// Stored even before the dictionary is ready, so update or onActivate can use it
			// later.
			this.owner.pendingQuery = this.query;
			
			if(this.owner.ready)
			{
					WordSearch.getInstance().restartSearchMode(this.query, ((Integer)owner.key).intValue(), this.owner.countHandler, SearchMode.Simple);
			}	
		}
	}
}

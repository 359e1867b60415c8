package com.mibetia.dict.datasource;

import android.text.TextUtils;

public abstract class SearchRunnable implements Runnable
{
	final DataSource source;
	
	public String text; // Text for the search algorithm
	
	protected SearchRunnable(DataSource source)
	{
		this.source = source;
	}
	
	@Override
	public void run()
	{
		// Reserves two pending slots; each onResult or onResults call releases one, so the next
		// query waits for two callbacks. Busy sources only store the text.
		String query = this.text;

		if (!TextUtils.isEmpty(query) && !query.equalsIgnoreCase(this.source.lastQuery)) 
		{
			synchronized(this.source)
			{
				if (this.source.pendingCount != 0) 
				{
					this.source.query = query; // Don't set lastQuery, since it's not immediately executing
					return;
				}
				
				this.source.pendingCount +=2;
				this.source.lastQuery = query;
			}

			this.source.items.clear();
			this.search(query);
		}
	}
	
	/**
	 * Starts the search whose two results the reserved slots wait for.
	 */
	protected abstract void search(String query);
}

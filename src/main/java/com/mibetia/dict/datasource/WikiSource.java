/*
 * Searches Wikipedia in language 0 and 1 through WikiSearchTask, turns each batch into
 * DictionaryEntry rows, and keeps each row's page address in a map for getUrl. Each of the two
 * searches reports its own batch to onResults, and an error becomes one error entry.
 */
package com.mibetia.dict.datasource;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.wiki.SearchResult;
import com.mibetia.dict.wiki.SearchSource;
import com.mibetia.dict.wiki.WikiSearchListener;
import com.mibetia.dict.wiki.WikiSearchTask;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wikipedia pages of both languages that match the query, each with its extract. Its rank is the
 * page's language; a page without an address has rank -1 and is not clickable.
 */
public final class WikiSource extends DataSource
{
	/**
	 * Keyed by object identity, so getUrl finds an address only for the very entry object listed
	 * here, not for an equal one.
	 */
	private final Map urls = new IdentityHashMap();
	
	private final WikiSearchListener listener = new WikiSearchListener()
	{
		@Override
		public void onResults(List entries)
		{
			List results = new ArrayList();
			for(Iterator iter = entries.iterator(); iter.hasNext();)
			{
				SearchResult result = (SearchResult)iter.next();
				DictionaryEntry entry = new DictionaryEntry();
				entry.setWord(result.getTitle());
				entry.setId(-1);
				entry.setRank(result.getUrl() == null ? -1 : result.getLanguage());
				entry.setSource(EntrySource.SourceWiki);
				// The extract, when there is one, becomes the row's only tag.
				if(result.getExtract() != null)
					entry.getTags().add(result.getExtract());
				// Null addresses are stored as well, so getUrl returns null for them.
				urls.put(entry, result.getUrl());
				results.add(entry);
			}
			WikiSource.this.onResults(results);
		}
		
		@Override
		public void onError(Exception error)
		{
			WikiSource.this.onResult(errorResult(error));
		}
	};
	
	public WikiSource(SearchSource key)
	{
		super(key);
		
		this.searchTask = new SearchRunnable(this)
		{
			@Override
			protected void search(String query)
			{
				WikiSearchTask.search(listener, query, 0);
				WikiSearchTask.search(listener, query, 1);
			}
		};
	}
	
	/** The page address of an entry this source listed */
	public String getUrl(DictionaryEntry entry)
	{
		return (String)this.urls.get(entry);
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.wikipedia;
	}
}

/*
 * Holds the app-wide notification channels and the single ordered list of search adapters. The
 * list fills on first use of most getters, and visibleSources derives from it: every source, or
 * only enabled ones when tabs are enabled in preferences. filterVisible must therefore run again
 * after an enabled flag or that preference changes. clear detaches and drops every source, so the
 * next getter builds new adapter instances. attachTo subscribes each current source to an
 * EditText's text changes.
 */
package com.mibetia.dict.datasource;

import android.widget.EditText;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.gtrans.TranslatorProvider;
import com.mibetia.dict.wiki.SearchSource;
import com.mibetia.dict.wordlists.WordListType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public final class SourceRegistry
{
	/**
	 * Each channel is a NotifyingObservable, so a notify call reaches observers without a separate
	 * setChanged.
	 */
	public static final Observable wordChanged = new NotifyingObservable();
	public static final Observable sourceChanged = new NotifyingObservable();
	public static final Observable resultsChanged = new NotifyingObservable();
	public static final Observable textChanged = new NotifyingObservable();
	public static final Observable tabChanged = new NotifyingObservable();
	public static final Observable settingsChanged = new NotifyingObservable();
	public static final Observable progressChanged = new NotifyingObservable();
	public static final Observable dictionaryLoaded = new NotifyingObservable();
	
	private static final SourceRegistry INSTANCE = new SourceRegistry();
	/**
	 * Codes compared, ignoring case, with the two language names read from resources.
	 */
	private static String[] knownLanguages = new String[] { "eo", "la", "hr" };
	/**
	 * Read once when the class initializes.
	 */
	private static String[] languageNames = new String[]
	{ 
			StaticContextApplication.getApplication().getString(R.string.lang0), 
			StaticContextApplication.getApplication().getString(R.string.lang1)
	};

	
	private List sources = new ArrayList();
	private List visibleSources = new ArrayList();
	
	private SourceRegistry()
	{}
	
	public static final SourceRegistry getInstance() { return INSTANCE; }

	/**
	 * get and getVisible indices follow this order: live and smart search for keys 0 and 1, the
	 * Google translator, Bing if added, Wikipedia, then recents and favorites.
	 */
	private void populate()
	{
		this.sources.add(new LiveSearchSource(Integer.valueOf(0)));
		this.sources.add(new LiveSearchSource(Integer.valueOf(1)));
		this.sources.add(new SmartSearchSource(Integer.valueOf(0)));
		this.sources.add(new SmartSearchSource(Integer.valueOf(1)));
		this.sources.add(new TranslatorSource(TranslatorProvider.GoogleTranslate));
				
		boolean isGoogleSupported = false;
		
		// Bing is added only when neither language name matches a known code; e.g. a lang0 of "hr"
		// hits the labeled break, which leaves both loops, and Bing is left out.
		search:
		for(int index = 0; index < knownLanguages.length; index++)
		{
			for(int lang = 0; lang < languageNames.length; lang++)
			{
				if(languageNames[lang].equalsIgnoreCase(knownLanguages[index]))
				{
					isGoogleSupported = true;
					break search;
				}
			}
		}
		
		if(!isGoogleSupported)
		{
			this.sources.add(new TranslatorSource(TranslatorProvider.BingTranslate));
		}
		
		this.sources.add(new WikiSource(SearchSource.Wikipedia));
		
		this.sources.add(new WordListSource(WordListType.Recents));
		this.sources.add(new WordListSource(WordListType.Favorites));
	}
	
	private void populateAndFilter()
	{
		this.populate();
		this.filterVisible();
	}
	
	public final void clear()
	{
		// Every source gets onDetach before both lists are emptied.
		for(Iterator iter = this.sources.iterator(); iter.hasNext();)
		{
			((SearchAdapter)iter.next()).onDetach();
		}
			
		this.sources.clear();
		this.visibleSources.clear();
	}
	
	public final void attachTo(EditText editText)
	{
		for(Iterator iter = this.sources.iterator(); iter.hasNext();)
		{
			editText.addTextChangedListener((SearchAdapter)iter.next());
		}
	}
	
	public final int getVisibleCount()
	{
		// Lazy fill: the first call builds and filters the lists.
		if(this.sources.isEmpty()) this.populateAndFilter();
		
		return this.visibleSources.size();
	}
	
	public final int getEnabledCount()
	{
		int count = 0;
		
		// Counts the current list only; unlike the other getters it does not fill an empty
		// registry, so it returns 0 before first use.
		for(int index = 0; index < this.sources.size(); index++)
			if(((SearchAdapter)this.sources.get(index)).isEnabled()) count++;
		
		return count;
	}
	
	public final SearchAdapter getVisible(int index)
	{
		if(this.sources.isEmpty()) this.populateAndFilter();
		
		return (SearchAdapter)this.visibleSources.get(index);
	}

	public final int getTotalCount()
	{
		if(this.sources.isEmpty()) this.populateAndFilter();
		
		return this.sources.size();
	}
	
	public final SearchAdapter get(int index)
	{
		if(this.sources.isEmpty()) this.populateAndFilter();
		
		return (SearchAdapter)this.sources.get(index);
	}
	
	public final void filterVisible()
	{
		// Plain populate here, because the filtering follows.
		if(this.sources.isEmpty()) this.populate();
		
		this.visibleSources.clear();
		
		if(AppPreferences.getInstance().areTabsEnabled())
		{
			for(Iterator iter = this.sources.iterator(); iter.hasNext();)
			{
				SearchAdapter source = (SearchAdapter)iter.next();
				
				if(source.isEnabled()) this.visibleSources.add(source);
			}
		}
		else
		{
			this.visibleSources.addAll(this.sources);
		}
	}
	
	public final int indexOfVisible(SearchAdapter adapter)
	{
		// Returns -1 when the adapter is hidden or not registered.
		return this.visibleSources.indexOf(adapter);
	}
	
	public final int indexOfSource(SearchAdapter adapter)
	{
		return this.sources.indexOf(adapter);
	}
	
	/**
	 * Returns the first other source of exactly the same class, e.g. the key 1 LiveSearchSource
	 * for the key 0 one; null if there is none, and for a class with more instances, the first in
	 * list order.
	 */
	public final SearchAdapter findSibling(SearchAdapter adapter)
	{
		SearchAdapter sibling = null;
		
		for(Iterator iter = this.sources.iterator(); iter.hasNext();)
		{
			SearchAdapter found = (SearchAdapter)iter.next();
			if(found.getClass().equals(adapter.getClass()) && !found.equals(adapter))
			{
				sibling = found;
				break;
			}
		}
		
		return sibling;
	}
}

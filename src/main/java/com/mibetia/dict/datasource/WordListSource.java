/*
 * Shows one of WordListDatabase's lists, chosen by its WordListType key, and waits for
 * dictionaryLoaded before reading it. Until then it offers only a not-ready placeholder.
 * Afterwards update announces the change on sourceChanged and, when its tab is active, on
 * resultsChanged. Its enabled state is stored in AppPreferences per class and list type.
 */
package com.mibetia.dict.datasource;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.wordlists.WordListDatabase;
import com.mibetia.dict.wordlists.WordListType;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The Recents or Favourites tab. The lists resolve their words in the dictionary, so they show
 * once it is loaded.
 */
public final class WordListSource extends SourceBase implements Observer
{
	private boolean ready;
	
	public WordListSource(WordListType type)
	{
		super(type);
		SourceRegistry.dictionaryLoaded.addObserver(this);
	}
	
	private List entries()
	{
		return WordListDatabase.getInstance().getTranslations((WordListType)this.key);
	}
	
	@Override
	public int getCount()
	{
		// The lists are read only once the dictionary can resolve them
		return (this.ready ? Math.max(1, this.entries().size()) : 1);
	}
	
	@Override
	public Object getItem(int position)
	{
		if(!this.ready)
			return this.getNotReadyEntry();
		
		List entries = this.entries();
		return (entries.isEmpty() ? this.getNoResultsEntry() : entries.get(position));
	}
	
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// No sections are offered, so every position belongs to section 0.
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}
	
	@Override
	public Object[] getSections()
	{
		return null;
	}
	
	@Override
	public void onActivate()
	{
		super.onActivate();
		// Redraws the result list with this tab's entries as soon as it becomes active.
		SourceRegistry.resultsChanged.notifyObservers();
	}
	
	@Override
	public String getSubtitle()
	{
		return (this.ready ? String.valueOf(this.entries().size()) : "");
	}
	
	@Override
	public boolean isEnabled()
	{
		// Defaults to enabled; the ordinal keeps Recents and Favourites apart under the same
		// class.
		return AppPreferences.getInstance().getBooleanFor(this.getClass(), ((WordListType)this.key).ordinal(), true);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		AppPreferences.getInstance().putBooleanFor(this.getClass(), ((WordListType)this.key).ordinal(), enabled);
	}
	
	@Override
	public int getTitleRes()
	{
		return (this.key == WordListType.Recents ? R.string.recents : R.string.favourites);
	}
	
	/**
	 * A word opened from Recents keeps its place there.
	 */
	@Override
	public boolean showsFullDetail()
	{
		return (this.key != WordListType.Recents);
	}
	
	@Override
	public void update(Observable o, Object arg)
	{
		if(o == SourceRegistry.dictionaryLoaded)
		{
			this.ready = true;
			// The tab strip rebuilds, and the subtitle now shows the list's size instead of
			// nothing.
			SourceRegistry.sourceChanged.notifyObservers(this);
			if(this.isActive())
				SourceRegistry.resultsChanged.notifyObservers();
		}
	}
}

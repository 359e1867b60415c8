/*
 * Stores the key every source is told apart by and makes placeholder entries with rank and id -1,
 * which ReferenceActivity's scroll and search-key handlers skip.
 */
package com.mibetia.dict.datasource;

import com.mibetia.dict.d.DictionaryEntry;

/**
 * Base of every source: a key that tells it apart from its siblings, and the placeholder rows
 * shown while it has no results. Placeholders have rank -1, so they are not clickable.
 */
public abstract class SourceBase extends SearchAdapter
{
	/**
	 * Returned by getSelection; subclasses cast it to their own key type.
	 */
	protected final Object key;
	
	public SourceBase(Object key)
	{
		this.key = key;
	}
	
	public Object getSelection()
	{
		return this.key;
	}
	
	private static DictionaryEntry placeholder(String text)
	{
		// A new entry on each call, so placeholders are never shared objects.
		DictionaryEntry entry = new DictionaryEntry();
		entry.setWord(text);
		entry.setRank(-1);
		entry.setId(-1);
		return entry;
	}
	
	protected final DictionaryEntry getLoadingEntry()
	{
		return placeholder("Loading...");
	}
	
	protected final DictionaryEntry getNoResultsEntry()
	{
		return placeholder("No results");
	}
	
	protected final DictionaryEntry getNotReadyEntry()
	{
		return placeholder("The dictionary is not ready yet");
	}
}

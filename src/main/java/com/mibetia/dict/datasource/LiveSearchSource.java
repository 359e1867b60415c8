/*
 * Adapter that lists a whole dictionary, one of two picked by an Integer key of 0 or 1, and jumps
 * to the word matching the typed text. Until dictionaryLoaded fires it shows a single not-ready
 * row and keeps the latest text in lastQuery. Once loaded it fetches the section spans, and
 * searches are queued on WordSearch with LiveSearchHandler. That handler reports the found index
 * through wordChanged and selectedIndex. The selected index is restored from AppPreferences on
 * construction and saved in onDeactivate. A section change seen in getItem posts a sourceChanged
 * notification, so the header subtitle follows the scroll position.
 */
package com.mibetia.dict.datasource;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.Span;
import com.mibetia.dict.index.WordSearch;
import com.mibetia.dict.util.DrawableIds;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LiveSearchSource extends SourceBase implements Observer
{
	private static final String logTag = LiveSearchSource.class.getName();

	/**
	 * Current word position; written by LiveSearchHandler and setSelectedIndex, and persisted per
	 * dictionary in onDeactivate.
	 */
	int selectedIndex;
	private int currentSection; // The position's current section
	/**
	 * Empty until dictionaryLoaded fires; section lookups need the dictionary loaded.
	 */
	private List sections = Collections.EMPTY_LIST;
	
	/**
	 * Set only in update when dictionaryLoaded fires, and never cleared in this class.
	 */
	private boolean dictionaryReady;
	
	private final Handler resultHandler = new LiveSearchHandler(this);
	
	public LiveSearchSource(Integer key)
	{
		super(key);
		
		this.selectedIndex = AppPreferences.getInstance().getFirstVisiblePos(key.intValue());
		SourceRegistry.dictionaryLoaded.addObserver(this);
		
		// A new instance starts at section 0; update recomputes the section from selectedIndex
		// once the dictionary loads.
		if(this.dictionaryReady)
			this.currentSection = this.getSectionForPosition(this.selectedIndex);
		else
			this.currentSection = 0;
	}
	
	@Override
	public int getCount() 
	{
		// One row stands in for the not-ready entry until loading; after that the count is the end
		// of this dictionary's range as WordSearch reports it.
		int count = 1;
		if(this.dictionaryReady)
		{
			count = WordSearch.getInstance().getSectionEnd(((Integer)key).intValue());
		}
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		DictionaryEntry result = null;
		
		if(this.dictionaryReady)
		{
			int section = this.getSectionForPosition(position);
			// Comparing with the cached section makes the notification fire only when the list
			// crosses a section boundary; posting to a new Handler runs it after the current
			// getItem call returns.
			if(section != this.currentSection)
			{ // Sync on the section header
				this.currentSection = section;
				new Handler().post(new NotifyRunnable(this));
			}
			result = WordSearch.getInstance().getCachedWord(position, ((Integer)key).intValue());
		}
		else
			result = this.getNotReadyEntry();
		
		return result;
	}
	
	@Override
	public final int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	@Override
	public final void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}
	
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// A span covers positions end-1 up to end+start-2, so getEnd()-1 is its first position; an
		// index past the last section maps to that section's last position, e.g. start 5 and end
		// 11 give 14.
		if(this.sections.size() > sectionIndex)
		{
			Span section = (Span)this.sections.get(sectionIndex);
			return (section.getEnd() - 1);
		}
		else
		{
			Span section = (Span)this.sections.get(this.sections.size() - 1);
			return section.getEnd() + section.getStart() - 2;
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		int sectionIndex = 0;
		
		// Linear scan: a position belongs to a span when end-1 <= position < end+start-1, e.g.
		// start 5 and end 11 cover positions 10 to 14; a position outside every span, including
		// any position before loading, reports section 0.
		for(Iterator iter = this.sections.iterator(); iter.hasNext(); sectionIndex++)
		{
			Span section = (Span)iter.next();
			
			if(position >= (section.getEnd() - 1) && position < (section.getEnd() + section.getStart() - 1))
				return sectionIndex;			
		}
		
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		// Empty array until update loads the sections.
		return this.sections.toArray();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		String query = s.toString();
		
		// Empty text and a repeat of the stored query are ignored.
		if(!TextUtils.isEmpty(query) && !query.equals(this.lastQuery))
		{
			String prevQuery = this.lastQuery;
			
			// Active and loaded: the search runs at once and lastQuery is cleared, so lastQuery
			// only holds text that still waits to be searched.
			if(this.isActive() && dictionaryReady)
			{
				WordSearch.getInstance().queueSearch(query, ((Integer)key).intValue(), this.resultHandler);
				this.lastQuery = null;
			}
			else
			{
				// Otherwise the text waits for onActivate or update; sourceChanged fires only when
				// the first letter changes, because the subtitle shows that letter, e.g. "ca"
				// after "cb" notifies nothing.
				this.lastQuery = query;
				if(TextUtils.isEmpty(prevQuery) || prevQuery.charAt(0) != query.charAt(0))
					SourceRegistry.sourceChanged.notifyObservers(this);
			}
		}
	}
	
	@Override
	public final void onActivate()
	{
		super.onActivate();
		
		// Replays text typed while inactive, if the dictionary is ready; otherwise update does it
		// when loading completes.
		if(!TextUtils.isEmpty(this.lastQuery) && this.dictionaryReady)
		{
			WordSearch.getInstance().queueSearch(this.lastQuery, ((Integer)key).intValue(), this.resultHandler);
			this.lastQuery = null;
		}
	}
	
	@Override
	public final void onDeactivate()
	{
		super.onDeactivate();
		
		// Saves the position the constructor restores for this dictionary key.
		AppPreferences.getInstance().setFirstVisiblePos(((Integer)key).intValue(), this.selectedIndex);
	}
	
	@Override
	public final int getThemeAttr() 
	{
		return R.attr.tabicon_livesearch;
	}
	
	@Override
	public final int getIconResId() 
	{
		return DrawableIds.iconIds[((Integer)key).intValue()];
	}
	
	@Override
	public final String getSubtitle()
	{
		String subtitle = "";
		
		// A pending query shows its upper-cased first letter; otherwise, once loaded, the first
		// three characters of the current section's text; otherwise an empty string.
		if(!TextUtils.isEmpty(this.lastQuery))
		{
			subtitle = String.valueOf(this.lastQuery.charAt(0)).toUpperCase();
		}
		else if(this.dictionaryReady)
		{
			try 
			{
				subtitle = ((Span)this.sections.get(this.currentSection)).getText();
				
				if(subtitle.length() > 3) subtitle = subtitle.substring(0, 3);
			}
			catch(Exception e)
			{
				// Any exception while reading the section text leaves the subtitle empty instead
				// of propagating.
				Log.e(logTag, "Probably error with updating database", e);
				subtitle = "";
			}
		}
		
		return subtitle;
	}
	
	@Override
	public final String getDescription()
	{
		Resources resources = StaticContextApplication.getApplication().getResources();
		String dictName = resources.getString(
				((Integer)key).intValue() == 0 ? R.string.wcLang0 : R.string.wcLang1
				);
		
		return resources.getString(R.string.datasource_desc_livesearch, dictName);
	}
	
	@Override
	public final boolean isEnabled()
	{
		// Enabled by default, stored per class and dictionary key.
		return AppPreferences.getInstance().getBooleanFor(this.getClass(), ((Integer)key).intValue(), true);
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
	public void update(Observable o, Object arg) 
	{
		if(o == SourceRegistry.dictionaryLoaded)
		{
			this.dictionaryReady = true;
			// The section spans needed by the section lookups and the subtitle become available
			// only here.
			this.sections = WordSearch.getInstance().getSection(((Integer)key).intValue());
			
			// Active: run a pending query; otherwise rebroadcast the restored selected index so
			// observers get the starting position.
			if(this.isActive())
			{
				if(!TextUtils.isEmpty(this.lastQuery))
				{
					WordSearch.getInstance().queueSearch(this.lastQuery, ((Integer)key).intValue(), this.resultHandler);
					this.lastQuery = null;
				}
				else SourceRegistry.wordChanged.notifyObservers(Integer.valueOf(this.selectedIndex));
			}
			else
			{
				// Inactive: compute the section for the restored position, which the constructor
				// could not do, and let observers refresh the header.
				this.currentSection = this.getSectionForPosition(this.selectedIndex);
				SourceRegistry.sourceChanged.notifyObservers(this);
			}
		}
	}
}

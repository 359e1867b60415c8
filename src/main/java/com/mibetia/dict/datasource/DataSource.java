package com.mibetia.dict.datasource;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for asynchronous data search.
 */
public abstract class DataSource extends SourceBase
{
	/**
	 * Bound to the constructing thread's looper; search tasks are posted to it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Outstanding result callbacks; while non-zero, new text is queued in query instead of run.
	 */
	protected volatile int pendingCount = 0;
	protected List items = new ArrayList();
	
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	protected boolean online = IntentFactory.isOnline();
	
	protected SearchRunnable searchTask;
	protected String query; // pending query
	
	public DataSource(Object key) 
	{
		super(key);
		
		// Registered per instance on the application context, so every source gets connectivity
		// broadcasts.
		StaticContextApplication.getApplication().registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	public int getCount() 
	{
		// An empty list still reports one row so a loading or no-results placeholder can be shown.
		return (this.items.isEmpty() ? 1 : this.items.size());
	}

	@Override
	public Object getItem(int position)
	{
		return (this.items.isEmpty() ? (this.pendingCount > 0 ? getLoadingEntry() : getNoResultsEntry()) : this.items.get(position));
	}
	
	@Override
	public int getPositionForSection(int section)
	{
		return 0; // Does nothing
	}
	
	@Override
	public int getSectionForPosition(int position)
	{
		return 0; // Does nothing
	}
	
	@Override
	public Object[] getSections()
	{
		return null;
	}
	
	@Override
	public final void onActivate()
	{
		super.onActivate();
		
		if (this.hasQuery()) 
			this.startQuery();
	}
	
	@Override
	public final String getSubtitle()
	{
		return (this.online ? "ON" : "OFF");
	}
	
	@Override
	public final boolean isSelectable()
	{
		return true;
	}
	
	/**
	 * Returns whether there is a pending query that differs from the last one.
	 * 
	 * @return True if a non-empty, new query exists.
	 */
	protected final boolean hasQuery()
	{
		// Case-insensitive, so text that differs from lastQuery only in case is not treated as
		// new.
		return (!TextUtils.isEmpty(this.query) && !this.query.equalsIgnoreCase(this.lastQuery));
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		String query = s.toString();
		
		synchronized(this) 
		{
			// Inactive or busy sources only remember the latest text; it runs on activation or
			// once pending results drain.
			if(!this.isActive() || this.pendingCount != 0) 
			{ // Queue query for later execution
				this.query = query;
			}
			else
			{
				// Each keystroke cancels the scheduled task and reschedules it, so only text left
				// unchanged for getDebounceDelay() is searched.
				handler.removeCallbacks(this.searchTask); // Stop the previous task
				this.searchTask.text = query.trim(); // Set new value
				handler.postDelayed(this.searchTask, this.getDebounceDelay()); // Start the new task
			}
		}
	}
	
	@Override
	public final boolean isEnabled()
	{
		// Stored per class and key ordinal, default false; reordering the key enum's constants
		// shifts which saved value each source reads.
		return AppPreferences.getInstance().getBooleanFor(this.getClass(), ((Enum)this.key).ordinal(), false);
	}
	
	@Override
	public final void setEnabled(boolean enabled)
	{
		AppPreferences.getInstance().putBooleanFor(this.getClass(), ((Enum)this.key).ordinal(), enabled);
	}
	
	/**
	 * Returns the delay. Defaults to 500ms.
	 * 
	 * @return 500
	 */
	protected long getDebounceDelay()
	{
		return 500L;
	}
	
	/**
	 * Executes the current query string. This method is thread-safe.
	 */
	protected final void startQuery()
	{
		synchronized(this) 
		{
			this.searchTask.text = this.query; // Set query
			this.handler.post(this.searchTask); // Start query
			// Cleared so hasQuery() is false until new text arrives.
			this.query = null; // Clear query
		}
	}
	
	/**
	 * Returns a {@link DictionaryEntry} representing an error.
	 */
	protected static DictionaryEntry errorResult(Exception e)
	{
		DictionaryEntry de = new DictionaryEntry();
		// Rank -1 marks the entry as an error; the exception message goes into its tags.
		de.setRank(-1);
		
		de.setWord(StaticContextApplication.getApplication().getString(R.string.error_general));
		
		de.getTags().add(e.getLocalizedMessage());
		
		return de;
	}
	
	/**
	 * Called when a collection of results have been found.
	 * 
	 * @param results List of results
	 */
	protected final void onResults(List results)
	{
		synchronized(this) 
		{
			// Each callback releases one pending slot. Results are kept only if no newer query is
			// waiting; otherwise they are dropped and the queued query starts once every slot is
			// released.
			this.pendingCount--;
			
			if(!this.hasQuery())
			{
				this.items.addAll(results);
				
				SourceRegistry.sourceChanged.notifyObservers(this);
    			SourceRegistry.resultsChanged.notifyObservers();
			}
			else if (this.pendingCount == 0)
				this.startQuery();
		}
	}
	
	/**
	 * Called when a single result has been found.
	 */
	protected final void onResult(DictionaryEntry result)
	{
		synchronized(this) 
		{
			this.pendingCount--;
			
			if(!this.hasQuery())
			{
				this.items.add(result);
				
				SourceRegistry.sourceChanged.notifyObservers(this);
    			SourceRegistry.resultsChanged.notifyObservers();
			}
			else if (this.pendingCount == 0)
				this.startQuery();
		}
	}
}

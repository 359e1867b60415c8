package com.mibetia.dict.datasource;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.mibetia.dict.StaticContextApplication;

import java.util.List;

/**
 * A source of dictionary entries to use in a list.
 * 
 * @see SourceBase
 *
 */
public abstract class SearchAdapter extends BaseAdapter implements TextWatcher, SectionIndexer
{
	/**
	 * Set by onActivate and cleared by onDeactivate; subclasses defer searches while false.
	 */
	private boolean active;
	protected String lastQuery; // Most recent query text
	
	public abstract boolean isEnabled();
	public abstract void setEnabled(boolean enabled);
	
	@Override
	public abstract int getCount();
	
	@Override
	public abstract Object getItem(int position);
	
	/**
	 * Positions double as ids, so ids are not stable when the data changes.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public abstract int getPositionForSection(int sectionIndex);
	
	@Override
	public abstract int getSectionForPosition(int position);
	
	@Override
	public abstract Object[] getSections();

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Adapters here supply data only; rows are built elsewhere, so this always throws.
		throw new RuntimeException("This method should not be called!");
	}
	
	/**
	 * Allows "flushing" or otherwise resetting the data source.
	 */
	public static void reset()
	{}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void afterTextChanged(Editable s) {}
	
	/**
	 * Activates the adapter
	 */
	public void onActivate()
	{
		this.active = true;
	}
	/**
	 * Deactivates the adapter
	 */
	public void onDeactivate()
	{
		this.active = false;
	}
	/**
	 * Indicates whether the adapter is currently active.
	 * 
	 * @return True if in foreground.
	 */
	public final boolean isActive()
	{
		return this.active;
	}
	
	/**
	 * Gets a theme attribute ID to apply to the heading icon.
	 * 
	 * @return Theme attribute ID.
	 */
	public int getThemeAttr() { return 0; }
	
	/**
	 * Gets the actual theme resource ID for the Activity. This is typically
	 * derived from the theme attribute ID.
	 * 
	 * @return Style resource ID to apply to the Activity.
	 */
	public final int getThemeResourceId()
	{
		// Stays 0 when there is no theme attribute (attr <= 0) or no context yet.
		int resourceId = 0;
		int attr = getThemeAttr();
		
		if(attr > 0)
		{
			Context context = StaticContextApplication.getContextOrNull();
			
			if(context != null)
			{
				// Resolves the attribute against the current theme to a style resource id, or 0
				// when the theme leaves it unset.
				TypedArray styled = context.getTheme().obtainStyledAttributes(new int[] { attr });
				resourceId = styled.getResourceId(0, 0);
				styled.recycle();
			}
		}
		
		return resourceId;
	}
	
	/**
	 * Gets the drawable ID for the tab icon.
	 * 
	 * @return Drawable resource ID.
	 */
	public int getIconResId() { return 0; }
	
	/**
	 * Gets the subtitle for display in the header. For example, a letter, a count, "ON" or "OFF".
	 */
	public String getSubtitle() { return ""; }
	
	/**
	 * Sets the 'adapter' to display results from a query.
	 * 
	 * @param results List of results
	 */
	public void setResults(List results) {}
	/**
	 * Gets the selected index. Typically, an adapter position.
	 * 
	 * @return Selected index.
	 */
	public int getSelectedIndex() { return 0; }
	/**
	 * Sets the selected/active index. Typically, an adapter position.
	 * 
	 * @param position
	 */
	public void setSelectedIndex(int position) {}
	/**
	 * Gets whether the adapter may be user-selectable.
	 * 
	 * @return True if user-selectable.
	 */
	public boolean isSelectable() { return false; }
	/**
	 * Gets an optional View which occupies the header row.
	 * 
	 * @return A View for the list header, or null.
	 */
	public View getHeaderView()
	{
		return null;
	}

	/**
	 * Whether the detail screen files an opened entry at the end of the recents.
	 */
	public boolean showsFullDetail()
	{
		return true;
	}

	public boolean isVisible()
	{
		return true;
	}
	public String getDescription()
	{
		// Null means no description text.
		return null;
	}

	public int getTitleRes()
	{
		// -1 marks no resource; getDescriptionRes uses the same convention.
		return -1;
	}
	public int getDescriptionRes()
	{
		return -1;
	}
	
	/**
	 * Called once when removed from the list.
	 */
	public void onDetach() 
	{}
}

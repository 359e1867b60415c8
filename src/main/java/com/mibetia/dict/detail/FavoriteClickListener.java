/*
 * Handles the favorite button for the activity's current detail page. If the word is already
 * favorited it is removed from the Favorites list; otherwise it is added. Without any of the
 * rights flags, adding stops at 20 favorites and a limit dialog is shown instead. After each
 * change, the view's favorited flag and the button's selected state are brought back in step.
 */
package com.mibetia.dict.detail;

import android.util.Log;
import android.view.View;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.UiHelper;
import com.mibetia.dict.wordlists.WordListDatabase;
import com.mibetia.dict.wordlists.WordListType;

import java.util.List;

final class FavoriteClickListener implements View.OnClickListener
{
	final DetailActivity activity;
	
	FavoriteClickListener(final DetailActivity activity)
	{
		this.activity = activity;
	}
	
	@SuppressWarnings("boxing")
	@Override
	public final void onClick(final View view)
	{
		final DetailView dv=this.activity.getCurrentDetailView();
		
		if (dv.isFavorited())
		{
			final WordListDatabase favs=WordListDatabase.getInstance();
			favs.removeTranslation(WordListType.Favorites, dv.getWord());
			
			dv.setFavorited(false);
			view.setSelected(dv.isFavorited());
		}
		else
		{
			final AppPreferences settings=AppPreferences.getInstance();
			final boolean hasRights=AppPreferences.isAmazon() || AppPreferences.isPayed() || AppPreferences.isNook() || AppPreferences.isMobiroo();
			
			if (!hasRights)
			{
				List<DictionaryEntry> words=null;
				
				try
				{
					words=WordListDatabase.getInstance().getTranslations(WordListType.Favorites);
				}
				catch(final Exception ex)
				{
					Log.e(DetailActivity.CLASS_NAME, "Error while getting favorites", ex);
				}
				
				// A null list, left by a failed read, counts as full, so a database error also
				// shows the limit dialog instead of adding.
				if (words == null || words.size() >= 20)
				{
					UiHelper.showFavoritesLimitDialog(this.activity);
					return;
				}
			}
			
			final WordListDatabase favs=WordListDatabase.getInstance();
			favs.addTranslation(WordListType.Favorites, dv.getWord());
			
			dv.setFavorited(true);
			view.setSelected(dv.isFavorited());
		}
	}
}

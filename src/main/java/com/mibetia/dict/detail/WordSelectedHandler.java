/*
 * Responds to a word tapped in a detail view. In speech mode the text is spoken in the tapped
 * language when a voice is available; otherwise an alert names the missing language. In other
 * modes, users with one of the rights flags get a word-tap search whose first result is added to
 * the recents and shown. Without rights a not-available dialog appears, and an empty search shows
 * a not-found alert.
 */
package com.mibetia.dict.detail;

import android.app.AlertDialog;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.TextToSpeechManager;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.index.SearchMode;
import com.mibetia.dict.index.WordSearch;
import com.mibetia.dict.util.UiHelper;
import com.mibetia.dict.util.WordFormatter;
import com.mibetia.dict.wordlists.WordListDatabase;

import java.util.List;
import java.util.Locale;

final class WordSelectedHandler implements WordTapListener
{
	WordSelectedHandler(final DetailActivity activity,
			final DetailView dictionaryView, final AppPreferences settings)
	{
		this.activity = activity;
		this.view = dictionaryView;
		this.settings = settings;
	}
	
	final DetailActivity activity;
	final DetailView view;
	final AppPreferences settings;

	@Override
	public final void onWordTapped(final String text, final int languageSwitch)
	{
		// The mode is read from the view itself, not from the activity's speechMode flag.
		if (this.view.getMode() == InteractionMode.Speech)
		{
			if (TextToSpeechManager.getInstance().isLanguageAvailable(languageSwitch))
			{
				TextToSpeechManager.getInstance().speak(WordFormatter.formatGloss(text), languageSwitch);
			}
			else
			{
				// languageSwitch 0 picks lang0 and any other value lang1; that string is taken as
				// a language code to get the display name.
				final String translationName=this.activity.getString((languageSwitch == 0 ? R.string.lang0 : R.string.lang1));
				final String languageName = new Locale(translationName).getDisplayLanguage();
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setTitle("Not Available!")
				       .setMessage("Voice for "+languageName+" language is not availble on your device, so it is not possible to say this text!")
				       .setNegativeButton("Aww, I see!", null);
				builder.create().show();
			}
		}
		else
		{
			// The same four flags gate the favorites limit in FavoriteClickListener.
			final boolean hasRights=AppPreferences.isPayed() || AppPreferences.isAmazon() || AppPreferences.isNook() || AppPreferences.isMobiroo();
			
			if (!hasRights)
			{
				UiHelper.showNotAvailableDialog(this.activity);
				return;
			}
			
			final List<DictionaryEntry> searchResults=WordSearch.getInstance().searchNow(text, languageSwitch, 1, SearchMode.WordTap);
			
			// A null or empty result list falls through to the not-found alert.
			if (searchResults != null && searchResults.size() > 0)
			{
				final DictionaryEntry result=searchResults.get(0);
				final WordListDatabase favs=WordListDatabase.getInstance();
							
				// Comparing recentsIndex before and after addToRecents shows whether a new page was
				// added.
				int recentsOldSize=this.activity.recentsIndex;
							
				DetailActivity.addToRecents(this.activity, favs, result);
							
				// When the index is unchanged, setCurrentItem is not called, so no page selection
				// follows and this branch shows the page itself.
				if (this.activity.recentsIndex == recentsOldSize)
				{
					// The page was not navigated yet, refresh the pageAdapter to let it change the previous Word Header page.
					this.activity.pageAdapter.refreshViews();
					this.activity.showPage(this.activity.getCurrentPageView());
				}
				else
				{
					// The page has new entry and view pager will fire the page selection event,
					// so the pageAdapter will be refreshed when that happens.
					this.activity.pager.setCurrentItem(this.activity.recentsIndex);
					
					// The new page itself is shown by PageSelectedTask after PageChangeListener's
					// 300 ms delay.
					this.activity.pageAdapter.refreshViews();
				}
			}
			else
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setTitle("Not Found!")
				       .setMessage("The word '"+text+"' could not be found!")
				       .setPositiveButton("That's bad", new NotFoundDismissListener(this));
				builder.create().show();
			}
		}
	}
}

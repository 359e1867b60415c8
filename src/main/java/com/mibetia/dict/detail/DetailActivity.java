package com.mibetia.dict.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.mibetia.dict.AdHandlerActivity;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.TextToSpeechManager;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.index.WordSearch;
import com.mibetia.dict.util.WordFormatter;
import com.mibetia.dict.wordlists.WordListDatabase;
import com.mibetia.dict.wordlists.WordListType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * This is the detail activity.  It has a view pager which allows
 * the user to swipe between words found in their recents list.
 */
public class DetailActivity extends AdHandlerActivity implements DetailPageFactory
{
	/** The fully-qualified class name of this class */
	static final String                CLASS_NAME  = DetailActivity.class.getName();
	
	/** The view pager */
	ViewPager                          pager;
	/** the paging manager */
	DetailPagerAdapter                pageAdapter;
	/** the word currently being viewed. */
	DictionaryEntry                    currentWord;
	/** the recents list */
	List                               recents;
	/** current index in the recent words list */
	int                                recentsIndex;
	/** handler for retrieving the word translations */
	Handler                            handler     = new ResultHandler(this);
	/** whether taps on words pronounce them */
	boolean                            speechMode;
	/** whether speech is available for the word's languages */
	private boolean                    speechEnabled;
	private Toast                      toast;
	private InteractionMode            interactionMode;
	
	
	/** Switches the interaction mode of the given activity */
	static void applyInteractionMode(DetailActivity activity, InteractionMode mode)
	{
		activity.setInteractionMode(mode);
	}
	
	/** Moves the word to the end of the recents list of the given activity */
	static void addToRecents(DetailActivity activity, WordListDatabase db, DictionaryEntry word)
	{
		activity.updateRecents(db, word, false);
		activity.pageAdapter.notifyDataSetChanged();
	}
	
	/** Forgets the word currently being viewed */
	static DictionaryEntry clearCurrentWord(DetailActivity activity)
	{
		activity.currentWord = null;
		return null;
	}
	
	/** Increases the text size and re-lays out the current page */
	static void zoomIn(DetailActivity activity)
	{
		TextLayoutManager.increaseTextSize();
		updateZoomButtons(activity.getCurrentPageView());
		activity.getCurrentDetailView().clearDrawInfos();
	}
	
	/** Decreases the text size and re-lays out the current page */
	static void zoomOut(DetailActivity activity)
	{
		TextLayoutManager.decreaseTextSize();
		updateZoomButtons(activity.getCurrentPageView());
		activity.getCurrentDetailView().clearDrawInfos();
	}
	
	
	/** The on created method */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		AppPreferences appPrefs = AppPreferences.getInstance();
		
		// setup action bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// populate the recents list
		WordListDatabase db = WordListDatabase.getInstance();
		try
		{
			recents = db.getTranslations(WordListType.Recents);
		}
		catch (RuntimeException e)
		{
			recents = null;
		}
		
		// get the word information
		boolean suppressUpdate = false;
		DictionaryEntry word;
		int wordIdx = -1;
		// A saved index takes priority over the intent extras while recents holds words. Restoring
		// marks the update as suppressed, so rotating the screen does not move the word to the end
		// of the recents again.
		if(savedInstanceState != null && recents != null && !recents.isEmpty() &&
		   (recentsIndex = savedInstanceState.getInt("com.mibetia.dict.RECENTS_IDX", -1)) != -1)
		{
			// The recents list may have shrunk since the index was saved, so the index is pulled
			// back to the last entry.
			if(recentsIndex >= recents.size())
				recentsIndex = recents.size()-1;
			
			word = (DictionaryEntry) recents.get(recentsIndex);
			suppressUpdate = true;
		}
		else
		{
			wordIdx = this.getIntent().getIntExtra("com.mibetia.dict.WORD_IDX", -1);
			int rank = this.getIntent().getIntExtra("com.mibetia.dict.WORD_LANG", -1);
			suppressUpdate = this.getIntent().getBooleanExtra("com.mibetia.dict.NO_RECENTS_UPDATE", false);
			
			word = WordSearch.getInstance().getWordByIndex(wordIdx, rank);
		}
		TextToSpeechManager tts = TextToSpeechManager.getInstance();
		// rank and 1 - rank are the two sides of the language pair. Speech counts as available if
		// either side is supported.
		speechEnabled = tts.isLanguageSupported(word.getRank()) || tts.isLanguageSupported(1 - word.getRank());
		speechMode = appPrefs.isSpeechModeOnDetail() && //
					 speechEnabled;
		
		// This must run before the adapter is set, because the page count and the starting page
		// both read recents and recentsIndex.
		updateRecents(db, word, suppressUpdate);
		
		// create the paging manager for this detail view
		pager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter is attached later from the message queue. InitialPageTask is posted after
		// it, so the adapter exists by the time the first page is chosen.
		pager.post(new SetAdapterTask(this));
		
		// setup the animation duration for left/right page scrolling
		try
		{
			// This swaps the pager's private scroller so page swipes animate with a fixed
			// duration. If the field is missing or can't be set, the error is logged and the
			// default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(this.getBaseContext());
			field.set(pager, scroller);
		}
		catch (NoSuchFieldException e)
		{
			Log.e(CLASS_NAME, e.getMessage(), e);
		}
		catch (IllegalArgumentException e)
		{
			Log.e(CLASS_NAME, e.getMessage(), e);
		}
		catch (IllegalAccessException e)
		{
			Log.e(CLASS_NAME, e.getMessage(), e);
		}
		
		// load up the indicated phrase; SetAdapterTask starts the page change listener, since the
		// pager's first layout reports a scroll before there is an adapter
		pager.post(new InitialPageTask(this));
		
		// No pages are attached yet at this point, so this mostly shows the mode toast. Pages
		// created later take the mode from interactionMode in bindDetailView.
		setInteractionMode(speechMode ? InteractionMode.Speech
				: InteractionMode.WordTap);
	}
	
	/** Gets the DetailView on the current page */
	final DetailView getCurrentDetailView()
	{
		return this.getDetailView(this.pager.getCurrentItem());
	}
	
	/** Gets the DetailView on the requested page */
	private DetailView getDetailView(int idx)
	{
		DetailView theView = null;
		try
		{
			// Any failure, such as the adapter not being set yet or no view for that page, gives
			// null. onStop checks for that null.
			theView = DetailPagerAdapter.getDetailView(this.pageAdapter.getPageView(idx));
		}
		catch (Exception ex)
		{}
		return theView;
	}
	
	/** Gets the view on the current page */
	final View getCurrentPageView()
	{
		return this.getPageView(this.pager.getCurrentItem());
	}
	
	/** Gets the view on the desired page */
	private View getPageView(int idx)
	{
		View pageView = null;
		try
		{
			pageView = this.pageAdapter.getPageView(idx);
		}
		catch (Exception ex)
		{}
		return pageView;
	}
	
	private void setInteractionMode(InteractionMode mode)
	{
		this.interactionMode = mode;
		
		// Only pages currently attached to the pager are updated here; pages bound later read
		// interactionMode.
		for(int i = 0; i < this.pager.getChildCount(); i++)
		{
			DetailView dv = (DetailView) this.pager.getChildAt(i)//
					.findViewById(R.id.detailView);
			dv.setMode(mode);
		}
		
		// The previous toast is cancelled so quick mode switches don't queue several messages.
		if(this.toast != null)
			this.toast.cancel();
		
		if(mode == InteractionMode.WordTap)
			this.toast = Toast
					.makeText(
							this,
							"You are in word-tap mode! Tap on any word you would like to see detailed!",
							Toast.LENGTH_LONG);
		else if(mode == InteractionMode.Speech)
			this.toast = Toast
					.makeText(
							this,
							"You are in speech mode! Tap on any word you would like to hear pronounced!",
							Toast.LENGTH_LONG);
		
		if(this.toast != null)
			this.toast.show();
	}
	
	/** Save the index on the recents list of the word being viewed */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Only the position in recents is saved. onCreate reloads the list and clamps this index
		// against it.
		outState.putInt("com.mibetia.dict.RECENTS_IDX", recentsIndex);
	}
	
	
	/** Sets the view shown for the current page */
	public final void showPage(View view)
	{
		// don't allow this change if the corresponding recents doesn't exist
		if(view == null)
			return;
		
		// add the contents of this page to the action bar
		View pageView = ((PageTag)view.getTag()).pageView;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(pageView);
		
		// set buttons on the newly loaded screen accordingly
		DetailView detailView = DetailPagerAdapter.getDetailView(view);
		ScrollView scroller = (ScrollView)view.findViewById(R.id.scrollView);
		scroller.scrollTo(0, 0);
		
		// update the favorites status
		ImageButton favButton = findButton(view, R.id.favoritesButton);
		favButton.setSelected(detailView.isFavorited());
		
		// if no spans have been set, run a new search!
		synchronized (this.handler)
		{
			// Null spans mean no lookup has run for this page since setWord. The check and the
			// search start share the handler lock, so a page only searches once until its spans
			// are reset.
			if(detailView.getSpans() == null)
			{
				this.currentWord = detailView.getWord();
				ProgressBar progBar = findProgressBar(view);
				progBar.setVisibility(View.VISIBLE);
				WordSearch searcher = WordSearch.getInstance();
				String word = WordFormatter.stripTrailingTags(this.currentWord.getWord());
				searcher.restartSearch(word, this.currentWord.getRank(), this.handler);
			}
		}
		
		// set the enable-ness of the prev/next buttons
		ImageButton prevButton = findButton(view, R.id.prevButton);
		// The buttons follow the bounds of recents: prev needs an entry before the index, next
		// needs one after it.
		prevButton.setEnabled(this.recentsIndex > 0);
		ImageButton nextButton = findButton(view, R.id.nextButton);
		nextButton.setEnabled(this.recentsIndex < this.recents.size() - 1);
		
		// setup zoom buttons
		updateZoomButtons(view);
		
		ImageButton tap = findButton(view, R.id.tapButton);
		tap.setSelected(!this.speechMode);
		ImageButton speaker = findButton(view, R.id.speakerButton);
		speaker.setSelected(this.speechMode);
		speaker.setEnabled(this.speechEnabled);
		
		refreshAd();
	}

	
	/** Finds the index on the recents list that corresponds to the word */
	final void updateRecents(WordListDatabase db, DictionaryEntry word, boolean suppressUpdate)
	{
		// the recents list might be empty if something went wrong
		//  starting the activity
		if(this.recents == null)
			return;
		
		// update the recents list with the new word
		this.recentsIndex = this.recents.indexOf(word);
		// Without suppression an existing word is removed and then added again, which moves it to
		// the end. Example: with [a, b, c], viewing b gives [a, c, b] and index 2. With
		// suppression the list stays the same and the index stays 1.
		if(this.recentsIndex >= 0 && !suppressUpdate)
			db.removeTranslation(WordListType.Recents, word);
		
		// A word that is not in recents yet is always added, even when the update is suppressed.
		boolean reloadRecents = this.recentsIndex < 0 || !suppressUpdate;
		
		if(reloadRecents)
			db.addTranslation(WordListType.Recents, word);
		
		try
		{
			this.recents = db.getTranslations(WordListType.Recents);
			// When the word was just added it is the last entry, so the index points to the end.
			if(!suppressUpdate || reloadRecents)
				this.recentsIndex = this.recents.size() - 1;
		}
		catch (RuntimeException e)
		{
			Log.e(DetailActivity.CLASS_NAME, "Error while reading recents", e);
		}
	}
	
	
	/** When the activity is started */
	@Override
	protected void onStart()
	{
		super.onStart();
		StaticContextApplication.activityStarted(this);
	}
	
	@Override
	protected void onPause()
	{
		TextToSpeechManager.getInstance().stop();
		super.onPause();
	}
	
	/** when the activity is stopped */
	@Override
	protected void onStop()
	{
		// cancel any running searches
		DetailView dv = this.getCurrentDetailView();
		if(dv != null)
			if(dv.getWord() != null)
				WordSearch.getInstance().cancelSearch(dv.getWord().getRank());
		
		StaticContextApplication.activityStopped(this);
		
		// save the preferences
		AppPreferences appPrefs = AppPreferences.getInstance();
		// The zoom offset is saved on every stop, so the next detail screen opens at the same text
		// size.
		appPrefs.setZoomModeOnDetail(TextLayoutManager.getTextSizeOffset());
		
		super.onStop();
	}
	
	
	/** Enables and disables zoom buttons based on current status */
	private static void updateZoomButtons(View detailView)
	{
		ImageButton zoomIn = findButton(detailView, R.id.zoomInButton);
		zoomIn.setEnabled(TextLayoutManager.canIncreaseTextSize());
		ImageButton zoomOut = findButton(detailView, R.id.zoomOutButton);
		zoomOut.setEnabled(TextLayoutManager.canDecreaseTextSize());
	}
	
	
	/* (non-Javadoc)
	 * @see com.mibetia.dict.detail.DetailPageFactory#createPageView(int)
	 */
	@Override
	public final View createPageView(int idx)
	{
		// create the main parent view and store a reference to the tag
		LayoutInflater inflater = LayoutInflater.from(this);
		AppPreferences appPrefs = AppPreferences.getInstance();
		// The page is inflated without a parent. Its title bar is taken out and kept in the tag,
		// because showPage places that title bar in the action bar.
		View pageView = inflater.inflate(R.layout.detail_view, null, false);
		PageTag tag = new PageTag();
		pageView.setTag(tag);
		
		// get the title bar out of this parent
		View titleBar = pageView.findViewById(R.id.titleBar);
		ViewGroup titleBarParent = (ViewGroup) titleBar.getParent();
		// A view can have only one parent, so the title bar must be detached before it can be used
		// as the action bar's custom view.
		titleBarParent.removeView(titleBar);
		titleBar.setBackgroundResource(0); // prevent unnecessary overdraw
		tag.pageView = titleBar;
		
		// remove the divider view from the title bar
		View dividerView = titleBar.findViewById(R.id.dividerView);
		ViewGroup dividerViewParent = (ViewGroup) dividerView.getParent();
		dividerViewParent.removeView(dividerView);
		
		// favorites button
		ImageButton favButton = findButton(pageView, R.id.favoritesButton);
		favButton.setOnClickListener(new FavoriteClickListener(this));
		
		// zoom buttons
		ImageButton zoomIn = findButton(pageView, R.id.zoomInButton);
		zoomIn.setOnClickListener(new ZoomInClickListener(this));
		ImageButton zoomOut = findButton(pageView, R.id.zoomOutButton);
		zoomOut.setOnClickListener(new ZoomOutClickListener(this));
		updateZoomButtons(pageView);
		
		// previous button
		ImageButton prevButton = findButton(pageView, R.id.prevButton);
		prevButton.setOnClickListener(new PreviousPageListener(this));
		
		// next button
		ImageButton nextButton = findButton(pageView, R.id.nextButton);
		nextButton.setOnClickListener(new NextPageListener(this));
		
		// tap button
		ImageButton tapButton = findButton(pageView, R.id.tapButton);
		ImageButton speakerButton = findButton(pageView, R.id.speakerButton);
		tapButton.setOnClickListener(new WordTapModeListener(this, tapButton, speakerButton, appPrefs));
		
		// speaker button
		speakerButton.setOnClickListener(new SpeechModeListener(this, speakerButton, tapButton, appPrefs));
		
		// INVISIBLE hides these controls but keeps their layout space, so the other buttons stay
		// in place.
		if(AppPreferences.isBbBuild())
		{
			findButton(pageView, R.id.tapButton).setVisibility(View.INVISIBLE);
			findButton(pageView, R.id.speakerButton).setVisibility(View.INVISIBLE);
			((ImageView) findChildView(pageView, R.id.vertDivider)).setVisibility(View.INVISIBLE);
		}
		else
		{
			findButton(pageView, R.id.tapButton).setSelected(!this.speechMode);
			findButton(pageView, R.id.speakerButton).setSelected(this.speechMode);
			findButton(pageView, R.id.speakerButton).setEnabled(this.speechEnabled);
		}
		
		// bind the word detail view
		DetailView dv = (DetailView) pageView.findViewById(R.id.detailView);
		// The page index is also the index into recents.
		this.bindDetailView((DictionaryEntry) this.recents.get(idx), dv);
		
		return pageView;
	}
	
	/* (non-Javadoc)
	 * @see com.mibetia.dict.detail.DetailPageFactory#bindPage(com.mibetia.dict.detail.DetailView, int)
	 */
	@Override
	public final void bindPage(DetailView dv, int idx)
	{
		this.bindDetailView((DictionaryEntry) this.recents.get(idx), dv);
	}
	
	/** binds the detail view to a word translation */
	private void bindDetailView(DictionaryEntry word, DetailView dv)
	{
		WordListDatabase db = WordListDatabase.getInstance();
		
		// With no view given, the current page is bound. If that page doesn't exist yet, nothing
		// happens.
		if(dv == null)
			dv = this.getCurrentDetailView();
		
		if(dv == null)
			return;

		// set listeners for when a link is clicked
		AppPreferences appPrefs = AppPreferences.getInstance();
		dv.setWordTapListener(new WordSelectedHandler(this, dv, appPrefs));
		
		// determine favorites status
		try
		{
			List favorites = db.getTranslations(WordListType.Favorites);
			dv.setFavorited(favorites.contains(word));
		}
		catch (RuntimeException e)
		{
			// If the favorites list can't be read, the word is shown as not favorited.
			dv.setFavorited(false);
		}
		
		dv.setMode(this.interactionMode);
		// set the compact mode
		dv.setCompact(true);
		// bind the word to the detail view
		dv.setWord(word);
	}
	
	/* (non-Javadoc)
	 * @see com.mibetia.dict.detail.DetailPageFactory#getPageCount()
	 */
	@Override
	public final int getPageCount()
	{
		return this.recents == null ? 0 : this.recents.size();
	}
	
	
	private static ImageButton findButton(final View pageView, int id)
	{
		return (ImageButton) findChildView(pageView, id);
	}
	
	private static View findChildView(final View pageView, int id)
	{
		// Lookups go through the title bar stored in the tag, not the page body. Ids used here
		// must be inside the title bar.
		return ((PageTag) pageView.getTag()).pageView.findViewById(id);
	}
	
	static ProgressBar findProgressBar(final View pageView)
	{
		return (ProgressBar) findChildView(pageView, R.id.phraseProgress);
	}
}

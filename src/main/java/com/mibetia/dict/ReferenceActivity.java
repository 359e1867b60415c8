/*
 * Runs the main lookup screen. The search box is handed to SourceRegistry, each visible source
 * gets a tab in the tab strip, and ResultAdapter lists the entries of activeSource. Sources report
 * back through SourceRegistry's resultsChanged, sourceChanged and wordChanged observables, which
 * update turns into adapter refreshes and list jumps. showSource is the one place the active
 * source changes, and it deactivates the old source first. A ready database posts a
 * ReloadRunnable, a declined one closes the screen, and showDetail and showWikiPage open the entry
 * screens.
 */
package com.mibetia.dict;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.datasource.SearchAdapter;
import com.mibetia.dict.datasource.SourceRegistry;
import com.mibetia.dict.datasource.WikiSource;
import com.mibetia.dict.detail.DetailActivity;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.license.LicenseVerifier;
import com.mibetia.dict.util.UiHelper;
import com.mibetia.dict.wiki.WikiPageActivity;
import com.mibetia.dict.wordlists.ImportTask;
import com.mibetia.dict.wordlists.WordListDatabase;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: a search box that feeds every source, a tab per visible source and the
 * selected source's results.
 */
public class ReferenceActivity extends AdHandlerActivity implements DatabaseCallback, Observer, TextView.OnEditorActionListener
{
	/** Text to search for, as ShareTranslateActivity hands it on */
	public static final String EXTRA_QUERY = "com.mibetia.dict.QUERY";
	/** The options menu's items */
	static final int MENU_SOURCES = 1;
	static final int MENU_CLIPBOARD = 2;
	
	EditText                    searchBox;
	TabAdapter                  tabAdapter;
	/** the source of the selected tab */
	SearchAdapter               activeSource;
	ResultAdapter               adapter;
	/**
	 * Created only on the first-import path in onCreate, so it stays null otherwise.
	 */
	ProgressDialog              progressDialog;
	ListView                    resultList;
	private LinearLayout        tabStrip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registered already here, so anything in the rest of onCreate that asks
		// StaticContextApplication for the started activity gets this screen rather than the
		// application.
		StaticContextApplication.activityStarted(this);
		
		// The speech engine starts now, so it has answered by the time a word is opened
		TextToSpeechManager.getInstance();
		
		SourceRegistry registry = SourceRegistry.getInstance();
		// Tabs are built from the visible sources, so the visibility filter runs before any tab is
		// selected below.
		registry.filterVisible();
		
		this.searchBox = (EditText) findViewById(R.id.searchBox);
		registry.attachTo(this.searchBox);
		this.searchBox.setOnTouchListener(new SearchBoxTouchListener(this));
		this.searchBox.setOnFocusChangeListener(new SearchFocusListener(this));
		this.searchBox.setOnEditorActionListener(this);
		
		findViewById(R.id.voiceButton).setOnClickListener(new SpeechClickListener(this, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)));
		findViewById(R.id.otherLanguageButton).setOnClickListener(new AddToListClickListener(this));
		
		this.adapter = new ResultAdapter();
		this.resultList = (ListView) findViewById(R.id.resultList);
		this.resultList.setAdapter(this.adapter);
		this.resultList.setOnItemClickListener(new ResultItemClickListener(this));
		this.resultList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{}
			
			/** The top row is the selected one, and its section the tab's letter; a placeholder row counts for nothing */
			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount)
			{
				// With no source, or at a position at or past the source's count, the scroll is
				// ignored before getItem is called.
				if(activeSource == null || first >= activeSource.getCount())
					return;
				if(((DictionaryEntry) activeSource.getItem(first)).getRank() != -1)
					activeSource.setSelectedIndex(first);
			}
		});
		
		this.tabStrip = (LinearLayout) findViewById(R.id.tabStrip);
		this.tabAdapter = new TabAdapter();
		this.tabAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				// Every change rebuilds the whole strip, because TabAdapter.getView always makes
				// new views and only the active tab gets the highlight colour.
				tabStrip.removeAllViews();
				for(int i = 0; i < tabAdapter.getCount(); i++)
					tabStrip.addView(tabAdapter.getView(i, null, tabStrip));
			}
		});
		
		// These observables are static, so onDestroy removes this screen again; otherwise they
		// would keep a destroyed screen and go on calling it.
		SourceRegistry.resultsChanged.addObserver(this);
		SourceRegistry.sourceChanged.addObserver(this);
		SourceRegistry.wordChanged.addObserver(this);
		
		int lastTab = AppPreferences.getInstance().getLastUsedTab();
		// A remembered tab past the visible count, as after hiding sources, falls back to 0, and
		// false keeps the stored choice unchanged. Example: a stored 3 with 2 tabs visible opens
		// tab 0, and 3 stays stored.
		this.tabAdapter.selectTab(lastTab < registry.getVisibleCount() ? lastTab : 0, false);
		
		LicenseVerifier.start(this);
		
		// A start without the import mark shows a modal progress dialog and imports the word lists
		// in the background, with RefreshListener handed to the task.
		if(!AppPreferences.getInstance().isFilterImportChecked())
		{
			this.progressDialog = ProgressDialog.show(this, "", "Importing word lists...", true);
			new ImportTask(this, new RefreshListener(this)).execute();
		}
		
		// The listener is set before checkForUpdate, so a callback that checkForUpdate makes
		// already has this screen to reach.
		DatabaseManager.getInstance().setListener(this);
		DatabaseManager.getInstance().checkForUpdate();
		
		// An EXTRA_QUERY in the starting intent, as ShareTranslateActivity sends it, fills the
		// search box; onNewIntent does the same for a screen that is already open.
		this.searchFor(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		this.searchFor(intent);
	}
	
	private void searchFor(Intent intent)
	{
		// A missing extra leaves the search box as it is.
		String query = intent.getStringExtra(EXTRA_QUERY);
		if(query != null)
			this.searchBox.setText(query);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Set again on every start, so a return from another screen makes this one the current
		// activity again.
		StaticContextApplication.activityStarted(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The notification follows the stored preference each time the screen comes back.
		showClipboardNotification(AppPreferences.getInstance().isTranslateClipboard());
		
		// Recents and favourites may have changed on the detail screen
		this.adapter.notifyDataSetChanged();
		this.tabAdapter.notifyDataSetChanged();
		// Each resume counts toward the full-version offer, which this screen always shows once
		// the count reaches ten.
		this.showLowRateDialogIfNecessary();
	}
	
	private static void showClipboardNotification(boolean show)
	{
		if(show)
			UiHelper.showNotification();
		else
			UiHelper.hideNotification();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_SOURCES, 0, R.string.choose_sources);
		menu.add(0, MENU_CLIPBOARD, 0, R.string.title_notification).setCheckable(true)
				.setChecked(AppPreferences.getInstance().isTranslateClipboard());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == MENU_SOURCES)
			this.showSourceDialog();
		else if(item.getItemId() == MENU_CLIPBOARD)
		{
			// The item's check flips first, and the new state then goes to the preference and to
			// the notification, so all three agree.
			item.setChecked(!item.isChecked());
			AppPreferences.getInstance().setTranslateClipboard(item.isChecked());
			showClipboardNotification(item.isChecked());
		}
		else
			return super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	protected void onStop()
	{
		StaticContextApplication.activityStopped(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		LicenseVerifier.stop();
		SourceRegistry.resultsChanged.deleteObserver(this);
		SourceRegistry.sourceChanged.deleteObserver(this);
		SourceRegistry.wordChanged.deleteObserver(this);
		// A new main screen gets new sources, which wait for the dictionary to open
		if(this.activeSource != null)
			this.activeSource.onDeactivate();
		SourceRegistry.getInstance().clear();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result for this request code that carries data is taken; the first of
		// the recognizer's matches replaces the search text, and an empty list changes nothing.
		if(requestCode == 789045123 && resultCode == RESULT_OK && data != null)
		{
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(matches != null && !matches.isEmpty())
				this.searchBox.setText(matches.get(0));
		}
	}
	
	/** The search key opens the entry the list stands at */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// The search key acts on the row at the top of the list, the same row onScroll records as
		// the source's selected index.
		int position = this.resultList.getFirstVisiblePosition();
		if(this.activeSource == null || position >= this.activeSource.getCount())
			return false;
		
		DictionaryEntry item = (DictionaryEntry) this.activeSource.getItem(position);
		// Placeholders of rank -1 and Wikipedia rows are not opened, yet the key is still reported
		// as handled; the detail screen opens through a post on the search box, after the key
		// event is done.
		if(item.getRank() != -1 && item.getSource() != EntrySource.SourceWiki)
			this.searchBox.post(new ShowDetailRunnable(this, item));
		return true;
	}
	
	@Override
	public void onDatabaseReady()
	{
		// Posted to the search box, so the reload runs on the UI thread whatever thread
		// DatabaseManager calls from.
		this.searchBox.post(new ReloadRunnable(this));
	}
	
	@Override
	public void onDatabaseDeclined()
	{
		finish();
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// The observables are told apart by identity; wordChanged carries as an Integer the row to
		// scroll to.
		if(observable == SourceRegistry.resultsChanged)
			this.adapter.notifyDataSetChanged();
		else if(observable == SourceRegistry.sourceChanged)
			this.tabAdapter.notifyDataSetChanged();
		else if(observable == SourceRegistry.wordChanged)
		{
			this.adapter.notifyDataSetChanged();
			this.resultList.setSelection(((Integer) data).intValue());
		}
	}
	
	/** Shows the source's results and makes it the active one */
	final void showSource(SearchAdapter source)
	{
		// Choosing the source that is already active skips onDeactivate but still calls onActivate
		// again.
		if(this.activeSource != null && this.activeSource != source)
			this.activeSource.onDeactivate();
		
		this.activeSource = source;
		source.onActivate();
		
		this.adapter.notifyDataSetChanged();
		// The list jumps to the row the source last recorded as selected, so each tab keeps its
		// place.
		this.resultList.setSelection(source.getSelectedIndex());
		this.tabAdapter.notifyDataSetChanged();
		// The other-language button is enabled only when the registry finds a sibling for this
		// source.
		findViewById(R.id.otherLanguageButton).setEnabled(SourceRegistry.getInstance().findSibling(source) != null);
	}
	
	/** Opens the detail screen for a dictionary entry */
	final void showDetail(DictionaryEntry item, boolean updateRecents)
	{
		Intent intent = new Intent(this, DetailActivity.class);
		// The entry's id goes under WORD_IDX and its rank under WORD_LANG; NO_RECENTS_UPDATE
		// carries the inverse of updateRecents, so it is true when updateRecents is false.
		intent.putExtra("com.mibetia.dict.WORD_IDX", item.getId());
		intent.putExtra("com.mibetia.dict.WORD_LANG", item.getRank());
		intent.putExtra("com.mibetia.dict.NO_RECENTS_UPDATE", !updateRecents);
		startActivity(intent);
	}
	
	/** Opens a Wikipedia entry's page */
	static void showWikiPage(ReferenceActivity activity, DictionaryEntry item)
	{
		Intent intent = new Intent(activity, WikiPageActivity.class);
		intent.putExtra(WikiPageActivity.INTENT_TITLE, item.getWord());
		// Requires the active source to be the WikiSource that listed this entry, since the
		// address is looked up by that very entry object.
		intent.putExtra(WikiPageActivity.INTENT_URL, ((WikiSource) activity.activeSource).getUrl(item));
		activity.startActivity(intent);
	}
	
	/** Reloads the word lists and shows again the sources that are enabled */
	static void refreshSources(ReferenceActivity activity)
	{
		// A loader that started before an import is stopped, so the lists are read once, afresh
		WordListDatabase lists = WordListDatabase.getInstance();
		lists.suspendLoading();
		lists.clearCaches();
		lists.startLoaders();
		activity.showEnabledSources();
	}
	
	/** Shows a tab for each enabled source, keeping the selected one when it stays */
	final void showEnabledSources()
	{
		SourceRegistry.getInstance().filterVisible();
		this.tabAdapter.notifyDataSetChanged();
		// When the active source is no longer visible, the first tab is selected and remembered.
		if(SourceRegistry.getInstance().indexOfVisible(this.activeSource) == -1)
			this.tabAdapter.selectTab(0, true);
	}
	
	/** Announces the opened dictionary and loads the word lists from it */
	static void reloadData(ReferenceActivity activity)
	{
		// dictionaryLoaded is the observable WordListSource waits on before it reads its list.
		SourceRegistry.dictionaryLoaded.notifyObservers();
		// The lists are resolved in the dictionary, so they are read afresh from the opened one
		refreshSources(activity);
		
		AppPreferences prefs = AppPreferences.getInstance();
		// The chooser opens on first setup and again when the stored search-option version is
		// outdated.
		if(!prefs.hasConfiguredSources() || prefs.isSearchOptionOutdated())
			activity.showSourceDialog();
	}
	
	/** Lets the user choose the tabs to show, the ones hidden by default among them */
	final void showSourceDialog()
	{
		final SourceRegistry registry = SourceRegistry.getInstance();
		// Every registered source is listed, visible or not, so an index in these arrays is the
		// registry index.
		CharSequence[] labels = new CharSequence[registry.getTotalCount()];
		boolean[] checked = new boolean[labels.length];
		
		for(int i = 0; i < labels.length; i++)
		{
			SearchAdapter source = registry.get(i);
			String description = source.getDescription();
			// A label is the title, followed by ": " and the description when there is one.
			labels[i] = getString(source.getTitleRes()) + (description != null ? ": " + description : "");
			checked[i] = source.isEnabled();
		}
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_sources)
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						// Each tick changes the source's enabled state at once; nothing undoes it
						// when the dialog closes.
						registry.get(which).setEnabled(isChecked);
					}
				})
				.setPositiveButton(R.string.ok, new EmptyDialogClickListener(this))
				.create();
		// Every way the dialog closes, OK or back, ends here, so the setup is marked done and the
		// tabs are rebuilt each time.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// An empty choice is not taken: the first tab comes back
				if(registry.getEnabledCount() == 0)
					registry.get(0).setEnabled(true);
				AppPreferences.getInstance().markSourcesConfigured();
				AppPreferences.getInstance().updateSearchOptionVersion();
				showEnabledSources();
			}
		});
		dialog.show();
	}
	
	@Override
	boolean showFreePopup()
	{
		new AlertDialog.Builder(this)
				.setMessage(R.string.free_popup)
				.setPositiveButton(R.string.get_full_version, new OpenIntentClickListener(this))
				.setNegativeButton(R.string.not_now, new NoOpClickListener(this))
				.create().show();
		// Returning true makes showLowRateDialogIfNecessary reset its count to 0.
		return true;
	}
	
	/** Rows of the active source's entries: the word and its tags */
	final class ResultAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// With no active source the list is empty, so getItem and getView are not asked for a
			// row then.
			return (activeSource == null ? 0 : activeSource.getCount());
		}
		
		@Override
		public Object getItem(int position)
		{
			return activeSource.getItem(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused; text1 gets the entry's full name and text2 its tag string.
			View row = (convertView != null ? convertView : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false));
			DictionaryEntry entry = (DictionaryEntry) getItem(position);
			
			((TextView) row.findViewById(android.R.id.text1)).setText(entry.getFullName());
			((TextView) row.findViewById(android.R.id.text2)).setText(entry.getTagString());
			return row;
		}
	}
	
	/** A tab per visible source: its icons, title and subtitle */
	final class TabAdapter extends BaseAdapter implements View.OnClickListener
	{
		@Override
		public int getCount()
		{
			return SourceRegistry.getInstance().getVisibleCount();
		}
		
		@Override
		public Object getItem(int position)
		{
			return SourceRegistry.getInstance().getVisible(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SearchAdapter source = (SearchAdapter) getItem(position);
			// A fresh view on every call, which the strip's observer relies on when it rebuilds
			// all the tabs.
			TextView tab = new TextView(ReferenceActivity.this);
			
			tab.setText(getString(source.getTitleRes()) + "\n" + source.getSubtitle());
			// The source's icon goes on the left, and the drawable of its theme resource goes
			// above the text.
			tab.setCompoundDrawablesWithIntrinsicBounds(source.getIconResId(), source.getThemeResourceId(), 0, 0);
			tab.setPadding(12, 6, 12, 6);
			// Only the active source's tab gets the highlight colour, the same colour as the house
			// banner.
			tab.setBackgroundColor(source == activeSource ? 0xFFF57C00 : 0xFF455A64);
			tab.setTextColor(0xFFFFFFFF);
			// The tag carries the tab's position for onClick.
			tab.setTag(Integer.valueOf(position));
			tab.setOnClickListener(this);
			return tab;
		}
		
		@Override
		public void onClick(View view)
		{
			selectTab(((Integer) view.getTag()).intValue(), true);
		}
		
		/** Activates the tab's source; a user's choice is kept for the next start */
		final void selectTab(int position, boolean remember)
		{
			// Taps remember the tab; the restore in onCreate passes false, so it leaves the stored
			// choice as it is.
			if(remember)
				AppPreferences.getInstance().setLastUsedTab(position);
			showSource((SearchAdapter) getItem(position));
		}
	}
}

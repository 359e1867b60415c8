/*
 * Singleton front for dictionary lookups, paging and section lists. Three worker threads share its
 * locks and state. FilterThread fills a per-section cache of up to 200 consecutive entries through
 * updateCache, and the cache's row range is kept in cacheStarts and cacheEnds with the end
 * exclusive. SearchThread resolves a typed word to a row, and LookupThread runs searchWords and
 * countWords. getCachedWord moves the filter window and polls until the requested row is cached.
 * Section span lists are read once from the database's section files and kept until clearSections.
 */
package com.mibetia.dict.index;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mibetia.dict.DatabaseManager;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.d.Span;
import com.mibetia.dict.util.Normalizer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class WordSearch {
	// =========================================================
	// Constants
	// =========================================================

	static final String TAG = WordSearch.class.getName();
	/**
	 * fieldSets[lang] is the pair of field lists passed with lang and 1 - lang to every record
	 * fetch; PHONETIC is in the first list for section 0 and in the second for section 1.
	 */
	static final IndexField[][][] fieldSets = { { 
    									         { IndexField.WORD, IndexField.PRE, IndexField.PHONETIC },
            									 { IndexField.WORD, IndexField.PRE }
    								         },
                							 {
    									         { IndexField.WORD, IndexField.PRE },
            									 { IndexField.WORD, IndexField.PRE, IndexField.PHONETIC }
				  							 }};

	// =========================================================
	// Fields
	// =========================================================

	private static final WordSearch instance = new WordSearch();

	/**
	 * filterLock guards the filter window and is the monitor FilterThread waits on; cacheLock
	 * guards sectionCaches and their bounds; searchLock keeps searchNow and LookupThread from
	 * searching at once.
	 */
	final Object filterLock = new Object();
	final Object cacheLock = new Object();
	final ReentrantLock searchLock = new ReentrantLock();

	private final FilterThread filterThread = new FilterThread(this);	
	private final SearchThread searchThread = new SearchThread(this);
	private final LookupThread lookupThread = new LookupThread(this);	

	/**
	 * Per-section cached row range [start, end), with -1 meaning never filled; updateCache writes
	 * them under cacheLock, while getCachedWord's polling loop reads them without it.
	 */
	volatile int[] cacheStarts = { -1, -1 };
	volatile int[] cacheEnds = { -1, -1 };
	/**
	 * One list per section, holding the entries at rows cacheStarts to cacheEnds - 1; updateCache
	 * may swap in a new list, so it is always fetched again through get(lang).
	 */
	List sectionCaches = new ArrayList(2);

	/**
	 * Filled lazily by loadSections with one list of spans per section.
	 */
	private List sections = new ArrayList(2);

	// =========================================================
	// Methods or Constructors
	// =========================================================

	private WordSearch() {
		// Daemon threads do not keep the process alive; LookupThread starts itself in its own
		// constructor.
		filterThread.setDaemon(true);
		filterThread.start();
		searchThread.setDaemon(true);
		searchThread.start();
		// One cache per section, indexed by lang.
		sectionCaches.add(new ArrayList(200));
		sectionCaches.add(new ArrayList(200));
		
	}

	public static WordSearch getInstance() {
		return instance;
	}

	/**
	 * Merges freshly filtered entries into the cache of the given section and
	 * moves the cache boundaries accordingly. The cache never holds more than
	 * 200 entries.
	 */
	@SuppressWarnings("unchecked")
	static void updateCache(WordSearch search, List matches, boolean asc,
			int windowStart, int windowEnd, int lang) {
		boolean cleared = false;
		synchronized (search.cacheLock) {
			List cache = (List) search.sectionCaches.get(lang);
			// A cancelled filter pass leaves both cache and bounds untouched.
			if (!search.filterThread.isCancelled()) {
				int size = matches.size();
				// The new window is too far away from the cached one
				if (search.cacheStarts[lang] != -1
						&& Math.abs(windowStart - search.cacheStarts[lang]) > 200
						|| windowStart > search.cacheEnds[lang]) {
					// The test groups as (cache started and window more than 200 rows from its
					// start) or window starting past the cached end; e.g. cache 0..200 and window
					// start 450 clears it.
					cleared = true;
					Log.d(TAG, "Clearing cache");
					cache.clear();
				}

				if (asc) {
					cache.addAll(matches);
				} else {
					// FilterThread inserted descending rows at index 0, so reversing restores
					// ascending order before they are prepended; the merged list replaces the
					// cache object.
					Collections.reverse(matches);
					List merged = new ArrayList(200);
					merged.addAll(matches);
					merged.addAll(cache);
					search.sectionCaches.set(lang, merged);
					cache = merged;
				}

				// Trimming keeps the 200 rows in the direction of travel; e.g. 195 cached plus 10
				// ascending gives overflow 5, start +5 and end +10.
				int overflow = cache.size() - 200;
				if (overflow > 0) {
					if (asc) {
						ArrayList trimmed = new ArrayList(cache.subList(overflow, cache.size()));
						search.sectionCaches.set(lang, trimmed);
						search.cacheStarts[lang] += overflow;
						search.cacheEnds[lang] += size;
					} else {
						ArrayList trimmed = new ArrayList(cache.subList(0, cache.size() - overflow));
						search.sectionCaches.set(lang, trimmed);
						search.cacheStarts[lang] -= size;
						search.cacheEnds[lang] -= overflow;
					}
				} else if (search.cacheStarts[lang] != -1 && !cleared) {
					if (asc) {
						search.cacheEnds[lang] += size;
					} else {
						search.cacheStarts[lang] -= size;
					}
				} else if (asc) {
					search.cacheStarts[lang] = windowStart;
					search.cacheEnds[lang] = windowStart + size;
				} else {
					search.cacheEnds[lang] = windowEnd;
					search.cacheStarts[lang] = windowEnd - size;
				}
			}
		}
	}

	// =========================================================
	// Methods or Constructors: Public
	// =========================================================

	public static DictionaryEntry getWordByIndex(int index, int lang) {
		// Reads one row straight from the database without the cache; returns null when the fetch
		// throws or yields nothing. fields holds word, prefix, pronunciation and a tag array whose
		// elements join element 1 before element 0.
		DictionaryEntry entry = null;
		DictionaryIndex db = DatabaseManager.getInstance().getDatabase();
		int otherLang = 1 - lang;

		Object[] fields = null;

		try {
			fields = db.fetchRecordFields(index, lang, otherLang,
					fieldSets[lang]);
		} catch (IOException e) {
			Log.d(TAG, "Error while getting word by index", e);
		}

		if(fields != null) {
			entry = new DictionaryEntry();
			entry.setWord((String) fields[0]);
			entry.setPrefix((String) fields[1]);
			entry.setPronunciation((String) fields[2]);
			entry.setId(index);
			entry.setRank(lang);
			entry.setSource(EntrySource.SourceDictionary);

			Object[][] subs = (Object[][]) fields[3];
			for (int j = 0; j < subs.length; ++j) {
				entry.getTags().add((String) subs[j][1] + (String) subs[j][0]);
			}
		}

		return entry;

	}

	/**
	 * Returns the cached entry at the given index, moving the filter window
	 * when the index lies outside of the cache.
	 */
	public final DictionaryEntry getCachedWord(int index, int lang) {
		boolean asc = true;
		boolean interrupt = false;
		int cachePad = 10;
		int cacheSize = 200;

		// Plans from the filter's current window; if it is working on the other section, that
		// section's cached bounds are used instead.
		int startCache = filterThread.getWindowStart();
		int endCache = filterThread.getWindowEnd();
		if (filterThread.getLang() != lang) {
			startCache = cacheStarts[lang];
			endCache = cacheEnds[lang];
		}

		// The filter is busy whenever it is not parked in wait, and then its pass is cancelled
		// unless the window contains index or extends the cache toward index within 200 rows plus
		// 10 of padding.
		if (filterThread.getState() != Thread.State.WAITING) {
			synchronized (cacheLock) {
				// These criteria describe a window nicely centered around the
				// 'index' and make interrupting the already running filter is
				// optimum
				if (!(index >= startCache && index < endCache)
						&& !(startCache <= cacheEnds[lang]
								&& startCache > cacheStarts[lang]
								&& endCache - cacheSize < index - cachePad && endCache > index)
						&& !(endCache >= cacheStarts[lang] && endCache < cacheEnds[lang]
								&& startCache + cacheSize > index + cachePad && startCache <= index)) {
					Log.d(TAG, "Interrupting filter");
					filterThread.cancel();
				}

			}

			// FilterThread holds filterLock for a whole pass, so this block waits until the
			// cancelled pass ends, and the bounds read here are settled.
			if (filterThread.isCancelled()) {
				synchronized (filterLock) {
					startCache = cacheStarts[lang];
					endCache = cacheEnds[lang];
				}
			}

		}

		synchronized (cacheLock) {
			if (index >= cacheStarts[lang] && index < cacheEnds[lang]) {

				asc = true;
			} else {

				// Empty cache: an ascending window of 100 rows starting 10 before index; e.g.
				// index 5 gives 0..100, and index 500 gives 490..590.
				if (((List) sectionCaches.get(lang)).size() == 0) {
					asc = true;
					interrupt = true;
					// We want at least 10 words before the index position
					startCache = Math.max(0, index - cachePad);
					endCache = startCache + 100;
				} else if (index >= cacheEnds[lang] && index >= endCache) {
					asc = true;
					interrupt = true;
					// There is no cache to append to if the new window is
					// too far away
					int cacheMax = Math.max(cacheEnds[lang], endCache);
					// Past both cache and window: fill up to index + 100 from the farther end, or
					// from 10 before index when that span exceeds 200; e.g. cacheMax 300 and index
					// 350 gives 300..450, while index 600 gives 590..700.
					endCache = index + 100;
					startCache = endCache - cacheMax > cacheSize ? index - cachePad
							: cacheMax;
				} else if (index < cacheStarts[lang] && index < startCache) {
					// There is no cache to prepend to if the new window is
					// too far away
					interrupt = true;
					asc = false;
					// Mirror case below the cache: fill down to cacheMin, or up to 10 past index
					// when more than 200 rows away; e.g. cacheMin 300 and index 250 gives
					// 150..300.
					int cacheMin = Math.min(cacheStarts[lang], startCache);
					startCache = Math.max(0, index - 100);
					endCache = cacheMin - startCache > cacheSize ? index + cachePad
							: cacheMin;
				}

			}
		}

		// setWindow also waits for filterLock; the notify wakes FilterThread, which skips the pass
		// when the window already lies inside the cache.
		if (interrupt) {
			filterThread.setWindow(startCache, endCache, lang, asc);
			synchronized (filterLock) {
				filterLock.notify();
			}
		}

		// Polls every 50 ms, without a lock, until index falls inside the cached range; an
		// interrupt returns null.
		while (!((index >= cacheStarts[lang]) && index < cacheEnds[lang])) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}

		DictionaryEntry res = null;

		synchronized (cacheLock) {
			// The filter may have moved the bounds since the poll: then the window is set again
			if (index >= cacheStarts[lang] && index < cacheEnds[lang]) {
				res = (DictionaryEntry) ((List) sectionCaches.get(lang))
						.get(index - cacheStarts[lang]);
			}
		}
		// A miss here plans a new window through the same method.
		if (res == null) {
			return getCachedWord(index, lang);
		}

		// Close to the end of the current window
		if (filterThread.getState() == Thread.State.WAITING) {
			synchronized (filterLock) {
				if (Math.max(cacheEnds[lang], endCache) - index < 50) {
					int cacheMax = Math.max(cacheEnds[lang], endCache);
					filterThread.setWindow(cacheMax, index + 100, lang, true);
					filterLock.notify();
				} // Close to the beginning of the current window
				else if (index > 50
						&& index - Math.min(cacheStarts[lang], startCache) < 50) {
					int cacheMin = Math.min(cacheStarts[lang], startCache);
					int newStart = Math.max(0, index - 100);
					filterThread.setWindow(newStart, cacheMin, lang, false);
					filterLock.notify();
				}
			}
		}

		return res;

	}

	public final void queueSearch(String s, int lang, Handler handler) {
		// Null or empty words queue nothing.
		if (!TextUtils.isEmpty(s)) {
			searchThread.enqueue(lang, s, handler);
		}
	}
	
	/**
	 * Returns the last span's end plus its start minus one, or 0 when that section isn't loaded;
	 * e.g. end 40 and start 960 give 999.
	 */
	public final int getSectionEnd(int section) {
		List<List<Span>> sections = (List<List<Span>>) loadSections();

		if (sections != null && sections.size() > section) {
			List<Span> spans = sections.get(section);

			Span last = spans.get(spans.size() - 1);

			return last.getEnd() + last.getStart() - 1;
		}

		return 0;
	}

	public final List getSection(int section) {
		return (List) loadSections().get(section);
	}

	/**
	 * Loads once per clearSections: each section file is a run of records made of an end int, a
	 * start int, a text length int and that many text bytes, read until EOF.
	 */
	private List loadSections() {
		if (sections.isEmpty()) {
			DataInputStream dis;
			List<Span> section;
			try {
				DictionaryIndex db = DatabaseManager.getInstance()
						.getDatabase();
				byte[] data;
				for (int s = 0; s < 2; s++) {
					data = db.loadSectionFile(s);
					section = new ArrayList<Span>();
					sections.add(section);

					dis = new DataInputStream(new ByteArrayInputStream(data));

					while (true) {
						try {

							Span span = new Span();

							span.setEnd(dis.readInt());
							span.setStart(dis.readInt());

							byte[] text = new byte[dis.readInt()];
							dis.read(text);
							span.setText(new String(text));

							section.add(span);
						} catch (EOFException e) {
							break;
						}
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "Error while caching sections", e);
			}
		}
		return sections;
	}

	private static int[] findMatches(DictionaryIndex dictionaryIndex,
			String term, String normTerm, String max, String maxNorm,
			int dict, int maxMatches, SearchMode mode) throws IOException {
		int[] matches;
		// Simple and Suggestion search term to max, on WORD_NORM keys when normalizing leaves the
		// term unchanged; the other modes search term to term + '1' on WORD keys.
		if (mode == SearchMode.Simple || mode == SearchMode.Suggestion) {
			if (term.equals(normTerm)) {
				matches = dictionaryIndex.findRanges(term, max, KeyType.WORD_NORM,
						dict, maxMatches);
			} else {
				// A term with diacritics is looked up as typed among the unnormalized keys.
				matches = dictionaryIndex.findRanges(term, max,
						KeyType.WORD, dict, maxMatches);
			}
		} else {
			matches = dictionaryIndex.findRanges(term, term + '1', KeyType.WORD,
					dict, maxMatches);
		}
		return matches;
	}

	/**
	 * Returns 0 for terms shorter than 3 once trimmed, -1 on IOException, and never more than
	 * 1000. adjust -1 counts both sections.
	 */
	public static int countWords(String term, int adjust, SearchMode mode) {
		int count = 0;
		if (TextUtils.isEmpty(term) || term.trim().length() < 3) {
		} else {
			try {
				Log.d(TAG, "Start counting for word: " + term
						+ " on thread:" + Thread.currentThread().getId());

				String searchTerm = term.toLowerCase().trim();
				// Bumping the last character gives the range's upper end; e.g. "abc" gives "abd".
				String searchMax = searchTerm.substring(0, searchTerm.length() - 1)
						+ (char) (searchTerm.charAt(searchTerm.length() - 1) + 1);

				String termNorm = Normalizer.normalize(searchTerm);
				String maxNorm = Normalizer.normalize(searchMax);

				DictionaryIndex dictionaryIndex = DatabaseManager
						.getInstance().getDatabase();

				// With adjust -1, section 0 is counted first and section 1 only while fewer than
				// 1000 were found.
				int dict = adjust == -1 ? 0 : adjust;

				int max = 1000;

				int[] matches = findMatches(dictionaryIndex, searchTerm,
						termNorm, searchMax, maxNorm, dict, max, mode);

				if (matches != null) {
					count += matches.length;
				}

				if (count < max && adjust == -1) {

					matches = findMatches(dictionaryIndex, searchTerm, termNorm,
							searchMax, maxNorm, 1, max, mode);

					if (matches != null) {
						count += matches.length;
					}
				}

				// If both result sets are later combined then we'd like to
				// make a rough estimation of the total matches.
				count = Math.min(count, max);
			} catch (IOException e) {
				count = -1;
				Log.e(TAG, "Error while looking for word:" + term, e);
			}

		}
		return count;
	}

	/**
	 * Returns null when cancelled, an empty list for terms shorter than 3 once trimmed, and a
	 * partial list after an IOException. maxMatches -1 means 1000 in total.
	 */
	@SuppressWarnings("unchecked")
	List searchWords(String term, final int adjust, int maxMatches,
			final SearchMode mode) {
		List entries;
		if (!TextUtils.isEmpty(term) && term.trim().length() >= 3) {
			int max;
			if (maxMatches != -1) {
				max = maxMatches;
				entries = new ArrayList(max);
			} else {
				max = 1000;
				entries = new ArrayList();
			}

			try {

				Log.d(TAG, "Start searching for word: " + term
						+ " on thread:" + Thread.currentThread().getId());

				String searchTerm = term.toLowerCase().trim();
				String searchMax = searchTerm.substring(0, searchTerm.length() - 1)
						+ (char) (searchTerm.charAt(searchTerm.length() - 1) + 1);

				String termNorm = Normalizer.normalize(searchTerm);
				String maxNorm = Normalizer.normalize(searchMax);

				DictionaryIndex dictionaryIndex = DatabaseManager
						.getInstance().getDatabase();

				// adjust picks one section; -1 walks section 0, then section 1.
				int dictMax = adjust + 1;
				int dictMin = adjust;

				if (adjust == -1) {
					dictMax = 2;
					dictMin = 0;
				}

				int[] matches;
				for (int dict = dictMin; dict < dictMax; ++dict) {

					// Flags are checked before each section and each record, so a cancel returns
					// null partway through.
					if (lookupThread.cancelled[dict]) {
						Log.d(TAG, "Search has been cancelled");

						return null;
					}

					matches = findMatches(dictionaryIndex, searchTerm,
							termNorm, searchMax, maxNorm, dict, max, mode);

					if (matches != null) {

						// The budget shrinks by every returned index, -1 ones included; e.g. 400
						// hits in section 0 leave 600 for section 1, and a budget of 0 ends the
						// loop.
						max -= matches.length;

						DictionaryEntry entry;
						for (int index : matches) {
							if (index != -1) {
								if (lookupThread.cancelled[dict]) {
									Log.d(TAG, "Search has been cancelled");

									return null;
								}
								Object[] fields = dictionaryIndex
										.fetchRecordFields(index, dict,
												1 - dict, fieldSets[dict]);

								entry = new DictionaryEntry();
								entry.setWord((String) fields[0]);
								entry.setPrefix((String) fields[1]);
								entry.setPronunciation((String) fields[2]);
								entry.setId(index);
								entry.setRank(dict);
								entry.setSource(EntrySource.SourceDictionary);

								Object[][] subs = (Object[][]) fields[3];
								for (int j = 0; j < subs.length; ++j) {

									entry.getTags().add(
											(String) subs[j][1]
													+ (String) subs[j][0]);
								}
								entries.add(entry);
							}
						}
					}

					if (max == 0) {
						break;
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "Error while looking for word:" + term, e);
			}

		} else {
			entries = new ArrayList();
		}
		return entries;

	}

	/**
	 * Any lang outside 0..1 cancels both sections.
	 */
	public final void cancelSearch(int lang) {
		this.lookupThread.cancel(lang);
	}

	public final void restartSearch(String word, int dict, Handler handler) {
		// The cancel makes a search already running for dict drop its result; the new request then
		// replaces any pending one, and run clears the flag when it starts it.
		this.lookupThread.cancel(dict);
		this.lookupThread.enqueue(word, dict, handler);
	}
	
	public final void queueSearchMode(String word, int dict, Handler handler, SearchMode mode) {
		this.lookupThread.cancel(dict);
		this.lookupThread.enqueueWithMode(word, dict, handler, mode);		
	}
	
	/**
	 * Queues a count-only request: the handler receives countWords' result in arg1 rather than a
	 * list.
	 */
	public final void restartSearchMode(String word, int dict, Handler handler, SearchMode mode) {
		this.lookupThread.cancel(dict);
		this.lookupThread.enqueueWithFlag(word, dict, handler, mode, true);		
	}	
	
	/**
	 * Searches on the caller's thread: it cancels background lookups for dict, waits for
	 * searchLock so no LookupThread search runs alongside, and resets the flags before searching.
	 */
	public final List searchNow(String word, int dict, int maxMatches, SearchMode mode) {
		this.lookupThread.cancel(dict);
		this.searchLock.lock();
		
		try {
			if(dict >= 0 && dict < 2) {
				this.lookupThread.cancelled[dict] = false;
			}
			else {
				this.lookupThread.cancelled[0] = false;
				this.lookupThread.cancelled[1] = false;
			}

			DatabaseManager.getInstance().getDatabase().clearCancelled(dict);
			return searchWords(word, dict, maxMatches, mode);
		}
		finally {
			this.searchLock.unlock();
		}
	}


	/**
	 * Closes the database and drops the section lists, so the next section access reloads them.
	 */
	public final void reset() {
		DatabaseManager.getInstance().closeDatabase();
		this.clearSections();
	}

	public final void clearSections() {
		sections.clear();
	}
}

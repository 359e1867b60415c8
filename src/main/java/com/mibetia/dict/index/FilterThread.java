package com.mibetia.dict.index;

import android.util.Log;

import com.mibetia.dict.DatabaseManager;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the section caches in chunks of 10 records. It holds filterLock for its whole run except
 * inside wait(), so setWindow blocks while a window is being filled.
 */
final class FilterThread extends Thread {

	private volatile int windowStart;
	private volatile int windowEnd;
	/**
	 * Set by getCachedWord and cleared when a new run begins.
	 */
	private volatile boolean cancelled;

	/**
	 * direction hint: ascending or descending; ascending is filtering the
	 * window from windowStart to windowEnd while descending is filtering the
	 * window from windowEnd to windowStart;
	 */
	private volatile boolean dirHint;
	
	private final WordSearch owner;
	
	private volatile int lang;

	public int getWindowStart() {
		return windowStart;
	}

	public int getWindowEnd() {
		return windowEnd;
	}

	public void cancel() {
		this.cancelled = true;
	}
	public boolean isCancelled() {
		return this.cancelled;
	}

	public int getLang() {
		return lang;
	}	
	
	/**
	 * Changes the position of the virtual filter-window.
	 * 
	 * @param start
	 *            start position in the dictionary where to begin filtering
	 * @param end
	 *            end position in the dictionary where to stop filtering
	 * @param lang
	 *            the dictionary section to filter
	 * @param asc
	 *            whether the filtering should be in ascending or descending
	 *            order
	 */
	public void setWindow(int start, int end, int lang, boolean asc) {
		synchronized (owner.filterLock) {
			this.windowStart = start;
			this.windowEnd = end;
			this.dirHint = asc;
			this.lang = lang;

		}
	}
	
	FilterThread(WordSearch owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int offset;
		DictionaryIndex dictionaryIndex;
		List matches = new ArrayList(10);
		synchronized (owner.filterLock) {
			while(!isInterrupted()) {
				try {
					Log.d(WordSearch.TAG, "Waiting on FILTER_LOCK");
					owner.filterLock.wait();
					Log.d(WordSearch.TAG, "FILTER_LOCK wait ended.");

				} catch (InterruptedException e) {
					break;
				}

				// All these checks ensure to not loop through the dictionary
				// again and again.
				if ( owner.cacheStarts[lang] > windowStart
						|| owner.cacheEnds[lang] < windowEnd ) {
					this.cancelled = false;
					dictionaryIndex = DatabaseManager.getInstance().getDatabase();
					try {
						offset = windowStart;
						if (!dirHint) {
							// A descending run starts at the last chunk. Window [90,200) begins
							// with [190,200).
							offset = Math.max(windowEnd - 10, windowStart);
						}

						int curEnd = Math.min(offset + 10, windowEnd);

						// Entries are fetched in chunks of 10, moving from
						// windowStart upwards or from windowEnd downwards
						labeled: while ( (dirHint  && curEnd <= windowEnd) || (!dirHint && offset >= windowStart) ) {
							Object[] data = dictionaryIndex.fetchRecords(offset, curEnd, lang, 1 - lang, WordSearch.fieldSets[lang]);
							if (data == null) {
								break;
							}

							for (int x = 0; x < data.length; x++) {
								Object[] fields = (Object[]) data[x];

								DictionaryEntry entry = new DictionaryEntry();
								entry.setWord((String) fields[0]);
								entry.setPrefix((String) fields[1]);
								entry
										.setPronunciation((String) fields[2]);
								// Records are assumed to come back in order, starting at offset.
								entry.setId(offset+x);
								entry.setRank(lang);
								entry.setSource(EntrySource.SourceDictionary);

								Object[][] subs = (Object[][]) fields[3];
								for (int k = 0; k < subs.length; ++k) {
									entry.getTags().add(
											(String) subs[k][1]
													+ (String) subs[k][0]);
								}

								if (dirHint) {
									matches.add(entry);
								} else {
									// Inserted at the front, so the batch ends up highest id
									// first. updateCache reverses it.
									matches.add(0, entry);
								}
								// A cancel discards the partial batch; it never reaches the cache.
								if (this.cancelled) {
									break labeled;
								}
							}

							if (this.cancelled) {
								break;
							}

							WordSearch.updateCache(owner, matches, dirHint, windowStart, windowEnd,
									lang);
							matches.clear();
							if (dirHint) {
								offset = curEnd;
								// Should not go past the end of the window
								curEnd = Math.min(curEnd + 10,
										windowEnd);
							} else {
								curEnd = offset;
								offset = Math.max(offset - 10,
										windowStart);
							}
						}
						// Any stop, including an IOException, sends the thread back to wait for
						// the next notify, with no entries left over.
						matches.clear();
					} catch (IOException e) {
						matches.clear();
					}
				}

			}
		}
		
	}
	
}

/*
 * Runs word lookups on a thread of its own, keeping at most one pending request per section, so a
 * newer request for a section replaces an older one that has not started yet. run takes section 0
 * before section 1 and sleeps on the condition while both slots are empty. Before searching it
 * takes the owner's searchLock and clears that section's cancel flags. It then posts either the
 * entry list (in obj) or the count (in arg1) to the request's handler. cancel sets flags that
 * searchWords polls and that make run drop a finished result. The constructor starts the thread
 * itself.
 */
package com.mibetia.dict.index;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibetia.dict.DatabaseManager;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class LookupThread extends Thread {

	// One pending request per dictionary section
	private volatile LookupRequest[] pending = new LookupRequest[2];
	
	private ReentrantLock lock = new ReentrantLock();
	private Condition available = lock.newCondition();	
	/**
	 * Per-section cancel flags; searchWords reads them before each section and record, and run
	 * skips replying when its section was flagged during the search.
	 */
	volatile boolean[] cancelled = { false, false };
	
	private final WordSearch owner;

	public LookupThread(WordSearch owner) {
		this.owner = owner;
		start();
	}

	public final void enqueue(String word, int dict, Handler handler) {				
		enqueueWithFlag(word, dict, handler, SearchMode.Phrase, false);
	}

	public final void enqueueWithMode(String word, int dict, Handler handler, SearchMode mode) {		
		enqueueWithFlag(word, dict, handler, mode, false);
	}
	
	/**
	 * Overwrites any request still pending for dict, so only the latest runs; dict must be 0 or 1
	 * or the array store throws.
	 */
	public final void enqueueWithFlag(String word, int dict, Handler handler, SearchMode mode, boolean countOnly) {		
		LookupRequest req = new LookupRequest(this);
		req.word = word;
		req.lang = dict;
		req.handler = handler;
		req.mode = mode;
		req.countOnly = countOnly;
		lock.lock();
		try {			
			pending[dict] = req;
			available.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Any dict outside 0..1, such as -1, cancels both sections; exceptions from the database calls
	 * are swallowed.
	 */
	public final void cancel(int dict) {
		try {
			if(dict >= 0 && dict < 2) {
				this.cancelled[dict] = true;
				DatabaseManager.getInstance().getDatabase().markCancelled(dict);
			}
			else {
				this.cancelled[0] = true;
				this.cancelled[1] = true;
				DatabaseManager.getInstance().getDatabase().markCancelled(0);
				DatabaseManager.getInstance().getDatabase().markCancelled(1);
			}
		}
		catch(Exception e) {
		}				
		
	}
	
	@Override
	public void run() {
		LookupRequest req = null;
		while (!isInterrupted()) {
			
			try {
				
				lock.lock();
				
				// Section 0 wins when both are pending; await gives lock up while sleeping, and
				// the loop re-reads both slots on wakeup.
				do {
					req = pending[0];
					if (req == null) {
						req = pending[1];
						if (req == null) {
							available.await();
						} else {
							pending[1] = null;						
						}
					} else {
						pending[0] = null;
					}
				} while(req==null);

				// searchLock is taken before lock is released, so a searchNow call and this thread
				// never search at the same time.
				owner.searchLock.lock();
				cancelled[req.lang] = false;
				DatabaseManager.getInstance().getDatabase().clearCancelled(req.lang);				
				lock.unlock();
				
				if(!req.countOnly) {
					List res = owner.searchWords(req.word, req.lang, -1, req.mode);
		
					// A cancel during the search drops the result; continue still runs finally,
					// which releases searchLock.
					if(cancelled[req.lang]) continue;
					Message m = req.handler.obtainMessage();
					m.obj = res;
					req.handler.sendMessage(m);
				}
				else {
					int res = WordSearch.countWords(req.word, req.lang, req.mode);
		
					if(cancelled[req.lang]) continue;
					Message m = req.handler.obtainMessage();
					m.arg1 = res;
					req.handler.sendMessage(m);
		
				}

			} catch (Exception e) {
				Log.e(WordSearch.TAG, "Error while searching", e);
			} finally {
				// Whatever stopped the request, the locks this thread holds are given back
				if (lock.isHeldByCurrentThread()) {
					lock.unlock();
				}
				if (owner.searchLock.isHeldByCurrentThread()) {
					owner.searchLock.unlock();
				}
			}
		}
	}

}

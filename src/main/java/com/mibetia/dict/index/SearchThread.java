/*
 * Finds the row to scroll to for a typed word in one section, on a thread of its own. enqueue
 * stores a single pending request, replacing any older one, and wakes run. run looks the word up
 * in both the plain and the normalized word index, reads the stored key at each hit and picks one
 * of the two positions. That position goes to the request's handler as the "wordIndex" int in a
 * Bundle.
 */
package com.mibetia.dict.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibetia.dict.DatabaseManager;
import com.mibetia.dict.util.Normalizer;

import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class SearchThread extends Thread {
	private ReentrantLock lock = new ReentrantLock();
	private Condition available = lock.newCondition();
	private volatile SearchRequest pending;
	
	
	private final WordSearch owner;
	
	public SearchThread(WordSearch owner) {
		this.owner = owner;
	}
	
	public final void enqueue(int lang, String word, Handler handler) {
		Log.d(WordSearch.TAG, "setting up search for lang:"
				+ lang);
		
		SearchRequest request = new SearchRequest(this);
		request.word = word.toLowerCase();
		request.lang = lang;
		request.handler = handler;

		lock.lock();
		try {
			pending = request;
			available.signal();
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void run() {
		SearchRequest req;
		while(!isInterrupted()) {
			try {
				lock.lock();
				// With a single pending slot, requests queued while a search runs collapse into
				// the latest one.
				if (pending == null) {
					Log.d(WordSearch.TAG, "Waiting for something to search for...");
					available.await();
					Log.d(WordSearch.TAG, "Wait for something to search for ended.");

				}
	
				req = pending;
				pending = null;
	
				lock.unlock();
		
				// Empty words send no message to the handler.
				if (!TextUtils.isEmpty(req.word)) {
					String term = req.word.trim().toLowerCase();
					String termNorm = Normalizer.normalize(term);
		
					DictionaryIndex dictionaryIndex = DatabaseManager
							.getInstance().getDatabase();
		
					// term is looked up in the WORD index and termNorm in the WORDNORM index; the
					// keys read back at each position decide which position is reported.
					int index = dictionaryIndex.search(term, IndexField.WORD, req.lang);
					int normIndex = dictionaryIndex.search(termNorm,
							IndexField.WORDNORM, req.lang);
		
					// By doing above search we get the index of where the word
					// potentially is. However that doesn't mean that we have an
					// exact match.
					String word = new String(((byte[]) dictionaryIndex
							.readRawRecords(index, req.lang,
									new IndexField[] { IndexField.WORD })[0]));
					String normWord = new String(
							((byte[]) dictionaryIndex
									.readRawRecords(normIndex, req.lang,
											new IndexField[] { IndexField.WORDNORM })[0]));
					int delta = 0;
					// When normalizing leaves the term unchanged, exact hits beat prefix hits;
					// e.g. with word "cafes" and normWord equal to termNorm, normIndex is chosen.
					if (term.equals(termNorm)) {
						if (word.equals(term)) {
							delta = index;
						} else if (normWord.equals(termNorm)) {
							delta = normIndex;
						} else if (word.startsWith(term)) {
							delta = index;
						} else if (normWord.startsWith(termNorm)) {
							delta = normIndex;
						} else {
							// Neither key matches: the earlier of the two positions is used.
							delta = Math.min(index, normIndex);
						}
		
					} else {
						// Normalizing changed the term: a plain-index hit, exact or prefix, beats
						// any normalized hit.
						if (word.equals(term)) {
							delta = index;
						} else if (word.startsWith(term)) {
							delta = index;
						} else if (normWord.equals(termNorm)) {
							delta = normIndex;
						} else if (normWord.startsWith(termNorm)) {
							delta = normIndex;
						} else {
							// No match on either index: take the later one
							delta = Math.max(index, normIndex);
		
						}
					}
		
					Message m = req.handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("wordIndex", delta);
					m.setData(b);
					req.handler.sendMessage(m);
		
				}
		
			} catch(InterruptedException ie) {
				// await gives the lock back before it throws
				lock.unlock();
				break;
			}
			 catch (IOException e) {
				// After an IO error the loop goes on, and that request gets no reply.
				Log.e(WordSearch.TAG, "Error while searching word!", e);
			}

		}
	}
	
	
}

/*
 * Keeps the favourites and recents word lists in a SQLite database, one table per WordListType
 * named after the constant, and mirrors them in per-list in-memory caches held by one shared
 * instance. Writers insert or delete rows and update the cache under that list's ReentrantLock.
 * Loader threads come from startLoader, and the package-private addTranslation appends a whole
 * list to a cache without touching the database. Readers call loadTranslations, which waits for
 * the lock holder, then starts and joins a loader when the cache is empty but the table is not.
 */
package com.mibetia.dict.wordlists;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.d.DictionaryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class WordListDatabase extends SQLiteOpenHelper {
	static final String TAG = WordListDatabase.class.getName();
	/**
	 * One lock per list, indexed by WordListType ordinal, held by writers while they change that
	 * list.
	 */
	static final ReentrantLock[] locks = new ReentrantLock[] { new ReentrantLock(), new ReentrantLock() };
	
	private static final WordListDatabase instance = new WordListDatabase();
	
	/**
	 * One cache list per WordListType, indexed by ordinal and created in the constructor;
	 * getTranslations hands out these same list objects.
	 */
	volatile List translations = new ArrayList();
	/**
	 * Row counts per list read from the database, where -1 means not read yet.
	 */
	private int[] counts = new int[] { -1, -1 };
	volatile Thread[] loaders = new Thread[2];
	volatile boolean flushing;
	
	public final static WordListDatabase getInstance() {
		return instance;
	}
	
	private WordListDatabase() {
		super(StaticContextApplication.getContext(), "WordList", null, 1);

		for (int i = 0; i < WordListType.values().length; i++) {
			translations.add(new ArrayList());
		}
	}
	
	public final int countEntries(WordListType type) {
		int result;
		List items = this.translationsFor(type);
		
		
		// A non-empty cache answers directly; otherwise the table count is read once and reused,
		// and a failed read leaves -1 so the next call tries again.
		if (items.size() != 0) {
			result = items.size();
		} else {
			if (counts[type.ordinal()] == -1) {
				counts[type.ordinal()] = queryCount(type);
			}
		
			result = counts[type.ordinal()];
		}
		
		return result;
	}

	private int queryCount(WordListType type) {
		int result = -1;
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try {
			try {
				database =  getReadableDatabase();
				// The table name is the enum constant's name, as created in onCreate.
				cursor = database.rawQuery("select count(*) from " + type.name(), null);
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			} catch(Exception e) {
				Log.e(TAG, "Error while getting database", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			// The database is closed only when neither list lock is held, so a count does not
			// close it while a lock holder may be using it.
			if (database != null && !locks[0].isLocked() && !locks[1].isLocked()) {
				database.close();
			}
		}
		return result;
	}

	/**
	 * At most one loader per list. It is stored before it starts, as it clears its slot when it
	 * ends, so a later call starts a new one.
	 */
	private Thread startLoader(WordListType listType) {
		int i = listType.ordinal();
        Thread loader = loaders[i];
        if (loader == null) {
        	loader = new WordListLoader(this, i, listType);
        	// yield to the UI thread. Database loading is extensive and will cause
        	// the application to lock up while it happens.
        	loader.setPriority(Thread.MIN_PRIORITY);
            loaders[i] = loader;
        	loader.start();
        }
        
        return loader;
	}
	
	public final void startLoaders() {
		this.startLoader(WordListType.Favorites);
		this.startLoader(WordListType.Recents);
	}
	
	public final List getTranslations(WordListType type) {
		return loadTranslations(type, true);
	}
	public final List loadTranslations(WordListType listType, boolean block) {
		List result = null;
		int index = listType.ordinal();
		
		// If the lock is free, tryLock takes it. Otherwise a holder is busy, so the loader is
		// raised to top priority and the call either blocks on the lock or, when block is false,
		// returns null at once.
		if (!locks[index].tryLock()) {
			try {
				// in case the loader was started but
				// did not begun high priority execution
				Thread loader = loaders[index];
				if (loader != null)
					loader.setPriority(Thread.MAX_PRIORITY);
			} catch(Exception e){}

			if (block)
				locks[index].lock();
			else
				return result;
			
		}
		
		// Both paths arrive here holding the lock exactly once, and releasing it right away means
		// the lock only serves to wait for the current holder.
		locks[index].unlock();
		
		List items = translationsFor(listType);
		// A count of -1 from a failed query is also non-zero and starts a loader.
		if ((items.size() == 0) && (this.queryCount(listType) != 0)) {
			/* No cached translations although the table may have entries: load them. */

			Log.d(TAG, "loadTranslationsInBackground will be called again.");
			Thread loader = startLoader(listType);
			try {
				// increase the priority of the loader so this call will not
				// simply wait.
				loader.setPriority(Thread.MAX_PRIORITY);
			} catch(Exception e) {
			}
			
			// Without block the caller gets null and can ask again after the loader has run.
			if (!block)
				return result;
			
			try {
				loader.join();
			} catch (InterruptedException e) {
			}
		}
		
		// The live cache list is returned rather than a copy, so later adds and removes show up in
		// it.
		result = items;
		
		return result;
	}
	
	public final void addTranslation(WordListType listType, DictionaryEntry definition) {
		
		SQLiteDatabase database = getWritableDatabase();
		Cursor cursor = null;
		
		try {
			locks[listType.ordinal()].lock();
			
			ContentValues values = new ContentValues();
			values.put("WORD", definition.getWord());
			values.put("PRE", definition.getPrefix());
			values.put("LANG", definition.getRank());
			
	        database.insert(listType.name(), null, values);
	        
	        // All rows are read only to count them against the list's size limit.
	        cursor = database.query(listType.name(), null, null, null, null, null, null);
	        
	        int maxSize = listType.getMaxSize();
	        
	        // A maxSize of -1 means no limit. With a limit of 50, the 51st insert makes the count
	        // 51, and the row with the smallest rowid, the oldest insert, is deleted.
	        if (maxSize != -1 && cursor.getCount() > maxSize) {
		        SQLiteDatabase maxSizeDatabase = getWritableDatabase();
		        
		        try {
			        maxSizeDatabase.execSQL(
			        "DELETE FROM " + listType.name() +
			        " WHERE rowid in (" +
			        	"SELECT rowid FROM " + listType.name() +
			        	" ORDER BY rowid" +
			        	" LIMIT 1" +
			        ")");
		        } finally {
		        	maxSizeDatabase.close();
		        }
	        }
	        
	        List items = translationsFor(listType);
	        
	        items.add(definition);

	        // The cache is trimmed the same way from its front, index 0, which keeps it in step
	        // with the table.
	        if (maxSize != -1) {
		        // remove an item so keep the size <= limit
		        if (items.size() > maxSize)
		        	items.remove(0);
	        }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			database.close();
			locks[listType.ordinal()].unlock();
		}
	}
	
	/**
	 * Hands a list that WordListLoader resolved to the in-memory cache; nothing is inserted.
	 */
	final void addTranslation(WordListType listType, List entries) {
		translationsFor(listType).addAll(entries);
	}
	
	public final void removeTranslation(WordListType listType, DictionaryEntry definition) {

		SQLiteDatabase database = getWritableDatabase();
		
		try {
			int index = listType.ordinal();
			
			locks[index].lock();
			
			// Every row with the same prefix, word and rank is deleted, while the cache drops only
			// the first element equal to definition.
			database.delete(listType.name(), "PRE=? AND WORD=? AND LANG=?",
					new String[] { definition.getPrefix(), definition.getWord(), String.valueOf(definition.getRank()) });

			List items = translationsFor(listType);
			
			items.remove(definition);
		} finally {
			database.close();
			locks[listType.ordinal()].unlock();
		}
	}

	@Override public void onCreate(SQLiteDatabase database) {
		// Creates one table per WordListType, named after the constant, with columns PRE, WORD and
		// LANG.
		for(WordListType type : WordListType.values())
			database.execSQL(String.format("CREATE TABLE %s(PRE text,WORD text,LANG integer);", type.name()));
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private List translationsFor(WordListType listType) {
		return ((List)translations.get(listType.ordinal()));
	}

	public final void suspendLoading() {
		this.flushing = true;
        // Taking both locks waits until every current holder is done, with flushing true for that
        // wait; the locks are taken in index order, 0 then 1.
        locks[0].lock();
        locks[1].lock(); // make sure threads are stopped
        this.flushing = false;
        locks[0].unlock();
        locks[1].unlock();
	}

	public final void clearCaches() {
        // Only the in-memory lists are emptied while counts and tables stay, so the next
        // loadTranslations sees an empty cache and reloads from the database when the table has
        // rows.
        for (int i = 0; i < translations.size(); i++) {
        	((List)translations.get(i)).clear();
        }
	}
}

/*
 * Serves the favourites and recents word lists to other apps as a read-only cursor. onCreate reads
 * the authority from resources and registers the FAVOURITES and RECENTS paths in a static matcher,
 * which both getType and query use. query checks the request and passes the chosen list to
 * buildCursor, which copies each DictionaryEntry from WordListDatabase into a MatrixCursor with
 * columns _id, WORD, PREWORD and LANG. delete, insert and update change nothing.
 */
package com.mibetia.dict.wordlists;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.d.DictionaryEntry;

import java.util.Iterator;
import java.util.List;

/**
 * Content provider for access import data from the free version of the app.
 */
public class ExportContentProvider extends ContentProvider {
	private static final String TAG = ExportContentProvider.class.getName();
	private static UriMatcher uriMatcher;
	/**
	 * Readers depend on this column order: ImportTask reads WORD, PREWORD and LANG as columns 1, 2
	 * and 3.
	 */
	private static final String[] projection = {"_id", "WORD", "PREWORD", "LANG"};
	
	private String authority;
       private String favouritesType;
       private String recentsType;

	@Override public boolean onCreate() {
		try {
			authority = getContext().getString(R.string.export_authority);
			
			favouritesType = "vnd.android.cursor.dir/vnd.com.mibetia.provider.favourites";
			recentsType = "vnd.android.cursor.dir/vnd.com.mibetia.provider.recents";
			
			ExportContentProvider.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			ExportContentProvider.uriMatcher.addURI(authority, "FAVOURITES", ExportContentProvider.FAVOURITES);
			ExportContentProvider.uriMatcher.addURI(authority, "RECENTS", ExportContentProvider.RECENTS);
		} catch (Throwable t) {
			// Failures are only logged and onCreate still returns true, so the provider stays
			// registered.
			Log.e("ExportContentProvider", "Error while initializing export provider.", t);
		}
		
		return true;
	}

	@Override public int delete(Uri uri, String selection, String[] selectionArgs) {
		// ignore.
		return 0;
	}

	@Override public String getType(Uri uri) {
        String result;
		// Each path maps to a directory MIME type; a URI matching neither path throws
		// IllegalArgumentException.
		switch(ExportContentProvider.uriMatcher.match(uri)) {
		case ExportContentProvider.FAVOURITES:
			result = this.favouritesType;
			break;
			
		case ExportContentProvider.RECENTS:
			result = this.recentsType;
			break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return result;
	}

	@Override public Uri insert(Uri uri, ContentValues values) {
		// not supported, fail
		return null;
	}

	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		WordListType listType = null;
		
		int match = ExportContentProvider.uriMatcher.match(uri);
		if (match != ExportContentProvider.FAVOURITES && match != ExportContentProvider.RECENTS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		// A non-empty selection is required because the selection, not the URI path, names the
		// list to return.
		if (TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for " + uri);
		}
		
		// Requests are refused whenever this installation is marked as paid.
		if (AppPreferences.getInstance().isPayed()) {
			throw new IllegalArgumentException("request from paid app not allowed for " + uri);
		}
		
		// The selection is compared case-insensitively. Any other text leaves listType null, and
		// the exception getTranslations then throws is caught in buildCursor, giving an empty
		// cursor.
		if ("FAVOURITES".equalsIgnoreCase(selection)) {
			listType = WordListType.Favorites;
		} else if ("RECENTS".equalsIgnoreCase(selection)) {
			listType = WordListType.Recents;
		}
	
		return buildCursor(listType);
	}
		
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// not supported, fail
		return 0;
	}

	private static Cursor buildCursor(WordListType listType) {
		MatrixCursor cursor = new MatrixCursor(projection);
		
		try {
			List entries = WordListDatabase.getInstance().getTranslations(listType);
			if (entries != null) {
				Iterator iterator = entries.iterator();
				DictionaryEntry entry;
				
				while(iterator.hasNext()) {
					entry = (DictionaryEntry)iterator.next();
					
					// LANG carries the rank as a string; ImportTask reads it back with getInt.
					cursor.addRow(new Object[] {entry.getId(), entry.getWord(), entry.getPrefix(), String.valueOf(entry.getRank()) });
				}
			}
		} catch (Exception e) {
			// A failure while reading is only logged, and the rows added before it are still
			// returned.
			Log.i(TAG, "getTranslations", e);
		}
		
		return cursor;
	}

    /**
     * Match codes returned by uriMatcher for the two registered paths.
     */
    private static final int FAVOURITES = 0;
    private static final int RECENTS = 1;
}

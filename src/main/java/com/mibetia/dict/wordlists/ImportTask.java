/*
 * Copies the favourites and recents lists from the separately installed free edition into this
 * app's WordListDatabase off the UI thread, then tells the ImportListener it is done. runImport
 * skips the copy when either local list already has entries. Otherwise it checks that the package
 * named after this one plus .free has a ReferenceActivity and, if so, reads both lists from that
 * package's export provider through importTable. Every branch marks the import as done in
 * AppPreferences, and the listener is called whether or not anything was copied.
 */
package com.mibetia.dict.wordlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.d.DictionaryEntry;

import java.util.List;

public class ImportTask extends AsyncTask {
	
	private static final String TAG = ImportTask.class.getName();
	
	private Context context;
	private ImportListener listener;
	
	@Override
	protected Object doInBackground(Object[] arg) {
		Boolean result = runImport();
		return result;
	}
	
	@Override
	protected void onPostExecute(Object result) {
        // runImport always returns true, so onFinished runs on the UI thread after every run.
        super.onPostExecute((Boolean)result);
			    
		this.listener.onFinished();
	}
	
    public ImportTask(Context context, ImportListener listener) {
    	this.context = context;
    	this.listener = listener;
    }
	
	private Boolean runImport() {
        int pending = 0;
        try {
            // A failed count is ignored and leaves pending at 0, which moves on to the next check.
            pending = WordListDatabase.getInstance().countEntries(WordListType.Favorites);
        } catch (Exception e) {
        }
        if (pending > 0) {
            // Local entries already exist, so only the done mark is recorded and nothing is
            // copied.
            AppPreferences.getInstance().markFilterImported();
        }
        else {
            try {
                pending = WordListDatabase.getInstance().countEntries(WordListType.Recents);
            } catch (Exception e) {
            }
            if (pending > 0) {
                AppPreferences.getInstance().markFilterImported();
            }
            else
            {
                try {
                    String packageName = context.getPackageName() + ".free";
        
                    // check if package is installed
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(packageName, "com.mibetia.dict.ReferenceActivity");
                    // An empty match list means no such activity is installed, so nothing is
                    // copied.
                    List infos = context.getPackageManager().queryIntentActivities(intent, 0);
                        
                    if (infos.size() > 0 ) {
                        importTable(packageName, "FAVOURITES", WordListType.Favorites);
                        importTable(packageName, "RECENTS", WordListType.Recents);
        
                        WordListDatabase.getInstance().clearCaches(); // flush cached lists.
                    }
                } catch (Exception e) {
                    Log.e(TAG, "checkImport", e);
                } finally {
                    // Runs even when the query or copy fails, so a failed import is also recorded
                    // as done.
                    AppPreferences.getInstance().markFilterImported();
                }
            }
        }

        
        return true;
    }

    private void importTable(String packageName, String type, WordListType listType) {
        // The URI path and the selection carry the same list name because ExportContentProvider
        // needs both: it matches the path and picks the list from the selection.
        Uri uri = Uri.parse("content://" + packageName + ".export/" + type); 
        Cursor cursor = this.context.getContentResolver().query(uri, null, type, null, null);
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero
            // times.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DictionaryEntry entry = new DictionaryEntry();
                
                // Column 0, the _id, is skipped; columns 1 to 3 are WORD, PREWORD and LANG.
                entry.setWord(cursor.getString(1));
                entry.setPrefix(cursor.getString(2));
                entry.setRank(cursor.getInt(3));
                
                // Each row goes through the public addTranslation, so it is inserted, trimmed to
                // the list's size limit and appended to the cache one at a time.
                WordListDatabase.getInstance().addTranslation(listType, entry);
                
                cursor.moveToNext();
            }
            cursor.close();
        }
    }
}

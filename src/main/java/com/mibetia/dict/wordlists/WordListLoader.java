/*
 * Background thread that rebuilds one stored word list as dictionary entries. Rows are read from
 * the list's SQLite table in row order, and each row's word is located in the dictionary index and
 * matched on both word and prefix before its entry is collected. The result goes to the owning
 * WordListDatabase unless a flush began. The per-index lock is held for the whole run.
 */
package com.mibetia.dict.wordlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mibetia.dict.DatabaseManager;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.index.IndexField;
import com.mibetia.dict.index.DictionaryIndex;
import com.mibetia.dict.index.WordSearch;

import java.util.ArrayList;
import java.util.List;

final class WordListLoader extends Thread
{
    final WordListDatabase cache;
    final int index;
    final WordListType wordList;
    
    WordListLoader(WordListDatabase aCache, int aIndex, WordListType aWordList)
    {
        cache = aCache;
        index = aIndex;
        wordList = aWordList;
    }
    
    @Override
    public final void run()
    {
        // Held until the finally block, so only one loader or change works on this list index at a
        // time.
        WordListDatabase.locks[index].lock();    
        Cursor c = null;
        SQLiteDatabase db = null;
        
        try { 
            db = cache.getReadableDatabase();
            
            // The table name is the enum constant's name, rowid order keeps the list's stored
            // order, and columns 0 to 2 are read as prefix, word and position.
            c = db.query(wordList.name(), null, null, null, null, null, "rowid");

            List<String> orig = new ArrayList<String>(c.getCount());

            if (orig.size() != c.getCount()) {
                List<DictionaryEntry> res = new ArrayList<DictionaryEntry>(c.getCount());

                final DictionaryIndex index = DatabaseManager.getInstance().getDatabase();
                WordSearch.getInstance();
                
                if (c.moveToFirst()) {
                    do {
                        // Checked on every row so a flush stops the load early, and the partial
                        // result is then dropped by the check below.
                        if (cache.flushing) {
                            break;
                        }
                        
                        final char [] pre  = c.getString(0).toCharArray();
                        final String wStr  = c.getString(1);  
                        final char [] word = wStr.toCharArray();
                        final String aWord = wStr.toLowerCase();
                        final int pos      = c.getInt(2);

                        // Find the entry of this word whose prefix matches as well
                        int sPos = index.search(aWord, IndexField.WORD, pos);

                        while (true) {
                            // search starting from sPos going up
                            byte[][] wordData = (byte[][]) index.readRawRecords(sPos, pos, IndexField.PRE, IndexField.WORD);
                            
                            // A record whose word differs ends the search without adding anything;
                            // an entry is added only when both word and prefix match.
                            if (DictionaryIndex.compareWord(wordData[1], word, true) == 0) {
                                if (DictionaryIndex.compareWord(wordData[0], pre, true) != 0) {
                                    // The same word under another prefix moves on to the next
                                    // record and compares again.
                                    sPos++;
                                    continue;
                                }
                                res.add(WordSearch.getWordByIndex(sPos, pos));
                            }
                            break;
                        }
                    } while(c.moveToNext());
                }
                
                if (!cache.flushing) {
                    cache.addTranslation(wordList, res);
                }
            }
        } catch (Exception e) {
           Log.e(WordListDatabase.TAG, "Error while trying to load " + wordList.name(), e);
        } finally  {  
           if (null != c) {
              c.close();
           }
           // The shared database stays open while the other list is being changed or loaded
           if (null != db && !WordListDatabase.locks[1 - index].isLocked()) {
              db.close();
           }
           // Cleared before unlocking, so the next thread to take this lock finds the slot empty.
           cache.loaders[index] = null;
           WordListDatabase.locks[index].unlock();
        }
    }
}

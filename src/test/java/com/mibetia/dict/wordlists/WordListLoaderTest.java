/*
 * Holds the recents list's lock, as an ongoing change to that list would, and checks two things
 * while it is held. Favourites still load from the database. The writable database stays usable
 * for an insert into the recents table afterwards.
 */
package com.mibetia.dict.wordlists;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.d.DictionaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordListLoaderTest {

    @Test
    public void aLoaderLeavesTheDatabaseOpenWhileTheOtherListIsBeingChanged() throws Exception {
        Dictionaries.install();
        WordListDatabase lists = WordListDatabase.getInstance();
        DictionaryEntry horse = new DictionaryEntry();
        horse.setWord("horse");
        horse.setPrefix("");
        lists.addTranslation(WordListType.Favorites, horse);
        // Clearing the caches makes the read below go to the database instead of memory.
        lists.clearCaches();

        // a change of the recents in progress, as addTranslation makes one
        SQLiteDatabase database = lists.getWritableDatabase();
        // locks is a static array with one entry per list type, indexed by the enum ordinal.
        WordListDatabase.locks[WordListType.Recents.ordinal()].lock();
        try {
            assertEquals("horse", ((DictionaryEntry) lists.getTranslations(WordListType.Favorites).get(0)).getWord());
            ContentValues values = new ContentValues();
            values.put("WORD", "cat");
            // The table is named after the enum constant; this insert goes through the database
            // object taken before the read.
            database.insert(WordListType.Recents.name(), null, values);
        } finally {
            // The lock is released in finally so that a failed assertion cannot leave the static
            // lock held for later tests in the same JVM.
            WordListDatabase.locks[WordListType.Recents.ordinal()].unlock();
        }
    }
}

/*
 * Checks the recents and favourites tabs, registry indexes 7 and 8, against what the detail screen
 * writes to WordListDatabase, and checks the cap on recents. The first test opens two words in the
 * detail screen and marks one as a favourite. It then clears the database caches so the tabs must
 * read stored rows, and checks those rows, the tab count, and the extra on the intent that a
 * recents click starts. The second test adds 201 entries directly and expects the oldest dropped,
 * both in the returned list and in the Recents table.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.openDetail;
import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.datasource.SourceRegistry;
import com.mibetia.dict.detail.DetailScreenTest;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.wordlists.WordListDatabase;
import com.mibetia.dict.wordlists.WordListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordListTabsTest {

    @Test
    public void recentsAndFavouritesTabsListWhatTheDetailScreenStored() throws Exception {
        ReferenceActivity activity = startMainScreen();
        ActivityController<com.mibetia.dict.detail.DetailActivity> detail = openDetail(activity, "horse");
        DetailScreenTest.button(detail.get(), R.id.favoritesButton).performClick();
        // Each detail screen is destroyed before the next opens, so only one is alive at a time.
        detail.pause().stop().destroy();
        openDetail(activity, "house").pause().stop().destroy();

        // the lists are read back from the database through the dictionary
        WordListDatabase.getInstance().clearCaches();
        SourceRegistry registry = SourceRegistry.getInstance();
        activity.tabAdapter.selectTab(registry.indexOfVisible(registry.get(7)), true);
        // Recents hold horse, then house. The last row, index 1, is house with both of its
        // translations as tags.
        waitFor(() -> activity.adapter.getCount() == 2);
        DictionaryEntry last = (DictionaryEntry) activity.adapter.getItem(1);
        assertEquals("house", last.getWord());
        assertEquals(List.of("hiša", "dom"), last.getTags());
        // The tab label ends in a newline followed by the row count.
        assertTrue(LiveSearchTest.tabText(activity, registry.indexOfVisible(registry.get(7))).endsWith("\n2"));

        activity.resultList.performItemClick(null, 1, 1);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // The intent started from the recents tab carries the NO_RECENTS_UPDATE extra set to true.
        assertTrue(intent.getBooleanExtra("com.mibetia.dict.NO_RECENTS_UPDATE", false));

        activity.tabAdapter.selectTab(registry.indexOfVisible(registry.get(8)), true);
        // Only horse was marked as a favourite, so the favourites tab shows one row.
        waitFor(() -> activity.adapter.getCount() == 1);
        assertEquals("horse", ((DictionaryEntry) activity.adapter.getItem(0)).getWord());
    }

    @Test
    public void recentsKeepTheLastTwoHundredInOrder() {
        WordListDatabase lists = WordListDatabase.getInstance();
        // 201 entries is one more than the 200 the list keeps. Each entry gets an empty prefix, as
        // the detail test's entries do.
        for (int i = 0; i < 201; i++) {
            DictionaryEntry entry = new DictionaryEntry();
            entry.setWord("word" + i);
            entry.setPrefix("");
            lists.addTranslation(WordListType.Recents, entry);
        }
        List<DictionaryEntry> recents = lists.getTranslations(WordListType.Recents);
        assertEquals(200, recents.size());
        // word0 is dropped, and the rest stay in insertion order, from word1 to word200.
        assertEquals("word1", recents.get(0).getWord());
        assertEquals("word200", recents.get(199).getWord());
        // The raw query in rowid order checks the stored table itself, not only the list that
        // getTranslations returns.
        android.database.Cursor stored = lists.getReadableDatabase().rawQuery("select WORD from Recents order by rowid", null);
        assertEquals(200, stored.getCount());
        stored.moveToFirst();
        assertEquals("word1", stored.getString(0));
        stored.close();
    }
}

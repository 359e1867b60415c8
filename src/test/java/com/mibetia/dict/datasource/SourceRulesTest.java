/*
 * Checks, without a screen, the rules the sources depend on: Normalizer output, which registry
 * sources are visible, and how a DataSource holds a query typed while results are pending. It also
 * covers how live and smart sources act before the dictionary opens, and how DictionaryEntry
 * equality and ordering work without an id. The DataSource test installs a searchTask that never
 * searches. The test itself then delivers results through onResults and onResult, and controls
 * timing with ShadowLooper.
 */
package com.mibetia.dict.datasource;

import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.Normalizer;
import com.mibetia.dict.wiki.SearchSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the sources rest on: normal forms, visible tabs, and a DataSource's query queue. */
@RunWith(RobolectricTestRunner.class)
public class SourceRulesTest {

    /**
     * Builds an entry with only a word set, used as a result fed straight to a source.
     */
    private static DictionaryEntry entry(String word) {
        DictionaryEntry entry = new DictionaryEntry();
        entry.setWord(word);
        return entry;
    }

    @Test
    public void normalFormIsLowerCaseWithoutDiacritics() {
        // Capitals become lower case and diacritics are dropped, so "Čaša" becomes "casa".
        assertEquals("casa", Normalizer.normalize("Čaša"));
        assertEquals("jez noz sola", Normalizer.normalize("jež nož šola"));
    }

    @Test
    public void onlyEnabledSourcesAreVisibleWhileTabsAreOn() {
        SourceRegistry registry = SourceRegistry.getInstance();
        // By default 4 of the 9 sources are visible, and index 3 is the sibling reported for the
        // smart source.
        assertEquals(4, registry.getVisibleCount());
        assertEquals(9, registry.getTotalCount());
        SearchAdapter smart = registry.get(2);
        assertEquals(registry.get(3), registry.findSibling(smart));

        smart.setEnabled(true);
        registry.filterVisible();
        // Once enabled and refiltered, the smart source sits at visible position 2.
        assertEquals(2, registry.indexOfVisible(smart));

        // With tabs off, filterVisible makes all 9 sources visible whether or not they are
        // enabled.
        AppPreferences.getInstance().setTabsEnabled(false);
        registry.filterVisible();
        assertEquals(9, registry.getVisibleCount());
    }

    @Test
    public void textTypedWhileBothResultsArePendingRunsOnceTheyArrive() {
        DataSource source = new DataSource(SearchSource.Wikipedia) {
            {
                // Assigned in an instance initializer so the override is in place before
                // onActivate runs.
                searchTask = new SearchRunnable(this) {
                    @Override
                    protected void search(String query) {
                    }
                };
            }
        };
        source.onActivate();
        source.onTextChanged("house", 0, 0, 5);
        // Idling 500 ms lets the delayed search for "house" start. Two results are then pending,
        // and the first row reads "Loading...".
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, source.pendingCount);
        assertEquals("Loading...", ((DictionaryEntry) source.getItem(0)).getWord());

        // "cat" is typed while both "house" results are pending. Once those arrive, the list shows
        // "No results" instead of the results for the old query.
        source.onTextChanged("cat", 0, 0, 3);
        source.onResults(List.of(entry("hiša")));
        source.onResult(entry("house"));
        assertEquals("No results", ((DictionaryEntry) source.getItem(0)).getWord());
        // Running the looper starts the held query "cat", again with two results pending.
        ShadowLooper.idleMainLooper();
        assertEquals("cat", source.lastQuery);
        assertEquals(2, source.pendingCount);

        // Both results for "cat" then show as two rows, with the list result "mačka" first.
        source.onResults(List.of(entry("mačka")));
        source.onResult(entry("cat"));
        assertEquals(2, source.getCount());
        assertEquals("mačka", ((DictionaryEntry) source.getItem(0)).getWord());
    }

    @Test
    public void beforeTheDictionaryOpensSectionsAreEmptyAndTypedTextIsCountedOnceItOpens() throws Exception {
        Dictionaries.install();
        LiveSearchSource live = new LiveSearchSource(1);
        // Before the dictionary opens, the live source has no sections and maps any position to
        // section 0.
        assertEquals(0, live.getSections().length);
        assertEquals(0, live.getSectionForPosition(5));

        SmartSearchSource smart = new SmartSearchSource(0);
        smart.onTextChanged("hous", 0, 0, 4);
        // The text is typed and its delay passes before the loaded notification. The count of 7
        // for "hous" must therefore come from the query the source kept.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        SourceRegistry.dictionaryLoaded.notifyObservers();
        waitFor(() -> smart.getSubtitle().equals("7"));
    }

    @Test
    public void anEntryWithoutIdEqualsItselfAndItsNameAtTheSameRankOnly() {
        DictionaryEntry house = entry("House");
        // Id -1 means no id. Entries with the same word compare as equal at the same rank, and
        // rank 0 sorts before rank 1.
        house.setId(-1);
        DictionaryEntry same = entry("House");
        same.setId(-1);
        DictionaryEntry slovenian = entry("House");
        slovenian.setId(-1);
        slovenian.setRank(1);
        assertEquals(house, house);
        assertEquals(0, house.compareTo(same));
        assertEquals(-1, house.compareTo(slovenian));
        assertEquals(1, slovenian.compareTo(house));
    }
}

/*
 * Checks DictionaryIndex and WordSearch against the dictionary that Dictionaries.install lays out,
 * with set 0 holding the English words and set 1 the Slovenian ones. search gives the record that
 * equals a term or follows it, in WORD or WORDNORM order. findRanges gives the records whose keys
 * fall between two bounds, or null when there are none. compareWord orders UTF-8 bytes against
 * chars. countWords and searchNow are checked against the same data.
 */
package com.mibetia.dict.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.d.DictionaryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The search rules on the files that the stand-in builder writes. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * Reopened before every test, on the folder that install has just filled.
     */
    private DictionaryIndex index;

    @Before
    public void open() throws Exception {
        Dictionaries.install();
        index = new DictionaryIndex(Dictionaries.folder().getPath());
    }

    /**
     * Reads the raw WORD field of one record and decodes it as UTF-8.
     */
    private String word(int record, int set) throws Exception {
        return new String((byte[]) index.readRawRecords(record, set, IndexField.WORD)[0], StandardCharsets.UTF_8);
    }

    /**
     * Entries equal to -1 are skipped, so the list holds only real records.
     */
    private List<String> words(int[] records, int set) throws Exception {
        List<String> words = new ArrayList<String>();
        for (int record : records) {
            if (record != -1) {
                words.add(word(record, set));
            }
        }
        return words;
    }

    @Test
    public void searchFindsTheExactWordOrTheNextOneInBothOrders() throws Exception {
        assertEquals("house", word(index.search("house", IndexField.WORD, 0), 0));
        // "hou" is not a word, so search gives the next one; "hour" comes before "house" because r
        // sorts before s.
        assertEquals("hour", word(index.search("hou", IndexField.WORD, 0), 0));
        // The unaccented term is matched against the normalized keys of set 1.
        assertEquals("čaša", word(index.search("casa", IndexField.WORDNORM, 1), 1));
        assertEquals("šola", word(index.search("sola", IndexField.WORDNORM, 1), 1));
    }

    @Test
    public void searchLandsOnTheFirstWordForATermAtOrBeforeIt() throws Exception {
        assertEquals("apple", word(index.search("ap", IndexField.WORD, 0), 0));
        assertEquals("apple", word(index.search("a", IndexField.WORDNORM, 0), 0));
        assertEquals("bela hiša", word(index.search("bel", IndexField.WORD, 1), 1));
    }

    @Test
    public void aTermPastEveryKeyMatchesNothing() throws Exception {
        // A term that sorts after every key gives null, not an empty array; "žžž1" is just an
        // upper bound above the term.
        assertEquals(null, index.findRanges("zebra", "zebrb", KeyType.WORD, 0, -1));
        assertEquals(null, index.findRanges("žžž", "žžž1", KeyType.WORD, 1, -1));
        assertEquals(0, WordSearch.countWords("zzz", 0, SearchMode.Simple));
        assertTrue(WordSearch.getInstance().searchNow("zzz", 1, -1, SearchMode.Simple).isEmpty());
    }

    @Test
    public void findRangesCoversPhrasePrefixAndNormalizedKeys() throws Exception {
        // The range "house".."house1" holds the key "house" and also "house arrest", because a
        // space sorts before '1'. The key "house" brings its own record first, then the phrases
        // that end in it.
        assertEquals(List.of("house", "full house", "white house", "house arrest"),
                words(index.findRanges("house", "house1", KeyType.WORD, 0, -1), 0));
        List<String> prefix = words(index.findRanges("hou", "hov", KeyType.WORD_NORM, 0, -1), 0);
        // These are the same eight words that countWords("hou", 0, ...) counts further down.
        assertEquals(8, prefix.size());
        assertTrue(prefix.containsAll(List.of("hour", "houseboat", "household", "housework")));
        assertEquals(List.of("čas", "čaša"), words(index.findRanges("cas", "cat", KeyType.WORD_NORM, 1, -1), 1));
        // The last argument caps the result: it is 2 here instead of 8.
        assertEquals(2, index.findRanges("hou", "hov", KeyType.WORD_NORM, 0, 2).length);
        // No key lies in this range: "house arrest" sorts below "housea" (a space comes before a),
        // and "houseboat" sorts above "houseb".
        assertEquals(null, index.findRanges("housea", "houseb", KeyType.WORD, 0, -1));
    }

    @Test
    public void compareWordDecodesUtf8LowersAndSortsTheShorterFirst() {
        // With false the case of the letters is ignored, so Čaša equals čaša; with true they
        // differ.
        assertEquals(0, DictionaryIndex.compareWord("Čaša".getBytes(StandardCharsets.UTF_8), "čaša".toCharArray(), false));
        assertTrue(DictionaryIndex.compareWord("Čaša".getBytes(StandardCharsets.UTF_8), "čaša".toCharArray(), true) != 0);
        // A prefix sorts before the longer word that starts with it.
        assertTrue(DictionaryIndex.compareWord("hou".getBytes(StandardCharsets.UTF_8), "house".toCharArray(), false) < 0);
        // The first differing letter decides (s after r), whatever the lengths.
        assertTrue(DictionaryIndex.compareWord("house".getBytes(StandardCharsets.UTF_8), "hour".toCharArray(), false) > 0);
    }

    @Test
    public void countAndSearchWordsOnTheInstalledDictionary() {
        assertEquals(8, WordSearch.countWords("hou", 0, SearchMode.Simple));
        // The two-letter term counts nothing, although eight words start with "hou".
        assertEquals(0, WordSearch.countWords("ho", 0, SearchMode.Simple));
        assertEquals(1, WordSearch.countWords("čas", -1, SearchMode.Simple));
        assertEquals(1, WordSearch.countWords("čaš", 1, SearchMode.Simple));

        List<DictionaryEntry> phrases = WordSearch.getInstance().searchNow("house", 0, -1, SearchMode.Phrase);
        assertEquals("house", phrases.get(0).getWord());
        // The headword entry carries its translations as tags.
        assertEquals(List.of("hiša", "dom"), phrases.get(0).getTags());
        assertEquals(4, phrases.size());
    }
}

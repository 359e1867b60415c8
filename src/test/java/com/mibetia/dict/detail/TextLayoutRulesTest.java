/*
 * Checks TextLayoutManager.buildItems and TextMeasure.measureSize directly, without an activity.
 * buildItems turns an entry and its phrases into positioned WordDrawInfo items for a given width.
 * The tests read the items' texts, tops and span indexes, and how the shared text-size offset
 * changes their height. Native graphics mode gives a real Paint, so line heights in the wrapping
 * test come from real font metrics.
 */
package com.mibetia.dict.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.util.TextMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutRulesTest {

    /**
     * Tags are added to the list getTags returns; the layout then shows them as " - tag" items.
     */
    private static DictionaryEntry entry(String word, String pronunciation, int rank, String... tags) {
        DictionaryEntry entry = new DictionaryEntry();
        entry.setWord(word);
        entry.setPronunciation(pronunciation);
        entry.setRank(rank);
        for (String tag : tags) {
            entry.getTags().add(tag);
        }
        return entry;
    }

    private static List<String> texts(List<WordDrawInfo> items) {
        List<String> texts = new ArrayList<String>();
        for (WordDrawInfo item : items) {
            // Image items have no text to compare, so each is reduced to a marker.
            texts.add(item.image != null ? "[image]" : item.text);
        }
        return texts;
    }

    @Test
    public void itemsRunTopToBottomWithThePlaceholderOrThePhrases() {
        Context context = RuntimeEnvironment.getApplication();
        TextLayoutManager layout = TextLayoutManager.getInstance();
        // A null entry yields no items.
        assertTrue(layout.buildItems(context, null, null, 300, true).isEmpty());

        List<WordDrawInfo> items = layout.buildItems(context, entry("house", "haʊs", 0, "hiša", "dom"), null, 300, true);
        // For "house" the order is word, pronunciation, each tag, an image, the "Phrases" heading,
        // and a placeholder, because the last argument is true.
        assertEquals(List.of("house", "haʊs", " - hiša", " - dom", "[image]", "Phrases", "Searching for phrases..."), texts(items));
        for (int i = 1; i < items.size(); i++) {
            // Each item's top is strictly below the previous one's, so at width 300 no two items
            // share a line.
            assertTrue(items.get(i).top > items.get(i - 1).top);
        }
        // The word and the first tag have span indexes 0 and 1, while the pronunciation has -1.
        assertEquals(0, items.get(0).spanIndex);
        assertEquals(1, items.get(2).spanIndex);
        assertEquals(-1, items.get(1).spanIndex);

        List<DictionaryEntry> phrases = List.of(entry("white house", "", 0, "bela hiša"));
        // Given phrases, each phrase and its tags follow the heading, and an empty pronunciation
        // adds no item.
        assertEquals(List.of("hot", " - vroč", "[image]", "Phrases", "white house", " - bela hiša"),
                texts(layout.buildItems(context, entry("hot", "", 0, "vroč"), phrases, 300, false)));
        // With no phrases and the last argument false, "No phrases found!" follows the word, the
        // image and the heading, making it the fourth item.
        assertEquals("No phrases found!", texts(layout.buildItems(context, entry("hot", null, 0), null, 300, false)).get(3));
    }

    @Test
    public void zoomStepsChangeTheTextSizeWithinFiveEachWay() {
        Context context = RuntimeEnvironment.getApplication();
        // The first item's height is taken at the current offset so it can be compared after
        // zooming in.
        float before = TextLayoutManager.getInstance().buildItems(context, entry("house", "", 0), null, 300, true).get(0).size.y;
        // The offset stops at 5 going up and at -5 going down, and this test ends with it at -5.
        while (TextLayoutManager.canIncreaseTextSize()) {
            TextLayoutManager.increaseTextSize();
        }
        assertEquals(5, TextLayoutManager.getTextSizeOffset());
        assertTrue(TextLayoutManager.getInstance().buildItems(context, entry("house", "", 0), null, 300, true).get(0).size.y > before);
        while (TextLayoutManager.canDecreaseTextSize()) {
            TextLayoutManager.decreaseTextSize();
        }
        assertEquals(-5, TextLayoutManager.getTextSizeOffset());
    }

    @Test
    public void wrappingMeasuresTheLastCharacterAndBreaksAWordTooWideAfterASpace() throws Exception {
        Paint paint = new Paint();
        paint.setTextSize(20);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // One line's height is bottom minus top plus leading.
        float line = metrics.bottom - metrics.top + metrics.leading;
        // A width of one pixel more than "a" fits only one character, so "ab" must take two lines,
        // showing the last character is measured too.
        assertEquals(2 * line, TextMeasure.measureSize("ab", paint, paint.measureText("a") + 1).y, 0.01);
        // measured on a thread of its own, which a layout that makes no progress never ends
        FutureTask<Float> wrapped = new FutureTask<Float>(() -> TextMeasure.measureSize("a wwwwwwwwww", paint, paint.measureText("a www")).y);
        Thread measuring = new Thread(wrapped);
        // A daemon thread cannot keep the JVM alive if the measuring never ends.
        measuring.setDaemon(true);
        measuring.start();
        // At the width of "a www", the text breaks after the space and the long word is split,
        // giving four lines. The 10-second timeout fails the test instead of hanging.
        assertEquals(4 * line, wrapped.get(10, TimeUnit.SECONDS), 0.01);
    }
}

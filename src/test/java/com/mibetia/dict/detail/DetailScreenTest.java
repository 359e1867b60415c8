/*
 * Drives DetailActivity, opened from the main screen for a single word, and checks its content,
 * paging through recents, zoom limits and the favourites button. button finds an image button on
 * the current page view, and phrases reads the entries behind the view's spans. lastDialogTitle
 * reads the latest dialog's title, and tap sends a touch to a drawn item found through the private
 * drawInfos list. Zoom and favourites live in TextLayoutManager, AppPreferences and
 * WordListDatabase, so values asserted later in a test depend on what its earlier steps changed.
 */
package com.mibetia.dict.detail;

import static com.mibetia.dict.Dictionaries.openDetail;
import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.ReferenceActivity;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.index.SearchMode;
import com.mibetia.dict.index.WordSearch;
import com.mibetia.dict.wordlists.WordListDatabase;
import com.mibetia.dict.wordlists.WordListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {

    /**
     * The current page view's tag is a PageTag whose pageView holds the buttons. After paging, the
     * button therefore comes from the new page.
     */
    public static ImageButton button(DetailActivity activity, int id) {
        return (ImageButton) ((PageTag) activity.getCurrentPageView().getTag()).pageView.findViewById(id);
    }

    /**
     * Each span object is cast to DictionaryEntry and its full name taken. Callers wait for
     * non-null spans before calling this.
     */
    private static List<String> phrases(DetailView view) {
        List<String> words = new ArrayList<String>();
        for (Object phrase : view.getSpans()) {
            words.add(((DictionaryEntry) phrase).getFullName());
        }
        return words;
    }

    /**
     * Returns null if no dialog was shown; otherwise String.valueOf gives the text "null" when the
     * dialog has no title.
     */
    static String lastDialogTitle() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Taps the first draw item whose text is the given one */
    @SuppressWarnings("unchecked")
    static void tap(DetailView view, String text) throws Exception {
        // drawInfos is private, so reflection is used to read the laid-out items.
        Field field = DetailView.class.getDeclaredField("drawInfos");
        field.setAccessible(true);
        for (WordDrawInfo item : (List<WordDrawInfo>) field.get(view)) {
            if (text.equals(item.text)) {
                // Aims 2 pixels inside the item's top-right corner, adding the view padding to the
                // item's position. For example, padding 8, left 10 and width 40 give x = 56.
                float x = view.getPaddingLeft() + item.left + item.size.x - 2, y = view.getPaddingTop() + item.top + 2;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point 50 ms apart make one tap, and only the first
                // item with the text is tapped.
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Reached when no item has the text, so a changed layout fails the test instead of tapping
        // nothing.
        throw new AssertionError("no item " + text);
    }

    @Test
    public void aWordShowsItsTranslationsThenItsPhrasesAndGoesToTheEndOfRecents() throws Exception {
        ActivityController<DetailActivity> controller = openDetail(startMainScreen(), "house");
        DetailActivity detail = controller.get();
        DetailView view = detail.getCurrentDetailView();
        assertEquals("house", view.getWord().getWord());
        assertEquals("haʊs", view.getWord().getPronunciation());
        assertEquals(List.of("hiša", "dom"), view.getWord().getTags());

        // Phrases load after the word, so the test waits for spans before expecting the three
        // phrases in this order.
        waitFor(() -> view.getSpans() != null);
        assertEquals(List.of("full house", "white house", "house arrest"), phrases(view));
        List<DictionaryEntry> recents = WordListDatabase.getInstance().getTranslations(WordListType.Recents);
        assertEquals("house", recents.get(recents.size() - 1).getWord());

        // restored after the recents were emptied, the screen shows the word it was opened with
        Bundle saved = new Bundle();
        // Saved before recents are emptied, so the restored screen cannot find the word in
        // recents.
        controller.saveInstanceState(saved);
        // A copy is iterated so that removing entries cannot disturb the loop.
        for (DictionaryEntry word : new ArrayList<DictionaryEntry>(recents)) {
            WordListDatabase.getInstance().removeTranslation(WordListType.Recents, word);
        }
        DetailActivity restored = Robolectric.buildActivity(DetailActivity.class, detail.getIntent()).setup(saved).get();
        waitFor(() -> restored.getCurrentDetailView() != null);
        assertEquals("house", restored.getCurrentDetailView().getWord().getWord());
    }

    @Test
    public void aWordFoundByATapGetsAPageOfItsOwn() throws Exception {
        DetailActivity detail = openDetail(startMainScreen(), "house").get();
        waitFor(() -> detail.getCurrentDetailView() != null);
        // the lookup's own steps, as WordSelectedHandler takes them in builds with rights
        DictionaryEntry found = (DictionaryEntry) WordSearch.getInstance().searchNow("dom", 1, 1, SearchMode.WordTap).get(0);
        DetailActivity.addToRecents(detail, WordListDatabase.getInstance(), found);
        // After the add, recentsIndex is expected to point at the new entry, so moving the pager
        // there and refreshing the views shows "dom".
        detail.pager.setCurrentItem(detail.recentsIndex);
        detail.pageAdapter.refreshViews();
        waitFor(() -> "dom".equals(detail.getCurrentDetailView().getWord().getWord()));
    }

    @Test
    public void previousAndNextWalkTheRecentsAndZoomStaysInItsLimits() throws Exception {
        ReferenceActivity main = startMainScreen();
        openDetail(main, "cat").pause().stop().destroy();
        DetailActivity detail = openDetail(main, "dog").get();
        waitFor(() -> detail.getCurrentDetailView() != null && detail.getCurrentDetailView().getSpans() != null);
        // dog, opened last, is the last of the recents and the current one, so next is disabled.
        int last = detail.recents.size() - 1;
        assertEquals(last, detail.recentsIndex);
        assertFalse(button(detail, R.id.nextButton).isEnabled());

        // Previous goes back one, to cat, and next becomes enabled again once the page has
        // changed.
        button(detail, R.id.prevButton).performClick();
        waitFor(() -> detail.recentsIndex == last - 1 && "cat".equals(detail.getCurrentDetailView().getWord().getWord()));
        waitFor(() -> button(detail, R.id.nextButton).isEnabled());
        button(detail, R.id.nextButton).performClick();
        waitFor(() -> detail.recentsIndex == last && "dog".equals(detail.getCurrentDetailView().getWord().getWord()));

        // Read first because the offset is shared; one zoom-in must add exactly 1.
        int offset = TextLayoutManager.getTextSizeOffset();
        button(detail, R.id.zoomInButton).performClick();
        assertEquals(offset + 1, TextLayoutManager.getTextSizeOffset());
        // Clicking until the button disables reaches the upper limit, 5.
        while (button(detail, R.id.zoomInButton).isEnabled()) {
            button(detail, R.id.zoomInButton).performClick();
        }
        assertEquals(5, TextLayoutManager.getTextSizeOffset());
        button(detail, R.id.zoomOutButton).performClick();
        // One zoom-out gives 4, and onStop stores it as the detail zoom preference.
        detail.onStop();
        assertEquals(4, AppPreferences.getInstance().getZoomModeOnDetail());
    }

    @Test
    public void favouritesToggleAndStopAtTwentyInTheFreeBuild() throws Exception {
        DetailActivity detail = openDetail(startMainScreen(), "tree").get();
        ImageButton favourite = button(detail, R.id.favoritesButton);
        favourite.performClick();
        assertTrue(favourite.isSelected());
        assertTrue(WordListDatabase.getInstance().getTranslations(WordListType.Favorites).contains(detail.getCurrentDetailView().getWord()));
        favourite.performClick();
        assertFalse(favourite.isSelected());

        // Fills favourites up to 20 from whatever count is already there. Since the test word was
        // removed above, the next click tries a 21st.
        for (int i = WordListDatabase.getInstance().getTranslations(WordListType.Favorites).size(); i < 20; i++) {
            DictionaryEntry entry = new DictionaryEntry();
            entry.setWord("word" + i);
            entry.setPrefix("");
            WordListDatabase.getInstance().addTranslation(WordListType.Favorites, entry);
        }
        // At the limit, the click leaves the button unselected and shows a dialog titled
        // "Favourites limit reached".
        favourite.performClick();
        assertFalse(favourite.isSelected());
        assertEquals("Favourites limit reached", lastDialogTitle());
    }
}

/*
 * Drives the live-search tab of ReferenceActivity on the installed word list. Typing moves the
 * selection and the list to the match. The tab's letter and the stored first visible row follow
 * the top row. The other-language button switches to the Slovenian words and is disabled on the
 * Wikipedia tab, and a voice answer fills the search box. Checks that depend on posted work go
 * through waitFor.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.datasource.LiveSearchSource;
import com.mibetia.dict.datasource.SearchAdapter;
import com.mibetia.dict.datasource.SourceRegistry;
import com.mibetia.dict.engslo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveSearchTest {

    private static String word(ReferenceActivity activity, int position) {
        return ((DictionaryEntry) activity.activeSource.getItem(position)).getWord();
    }

    /**
     * Reads the label of the tab at index in the tab strip; the tests expect its last line to be
     * the top row's initial, e.g. a label ending in a newline and H.
     */
    static String tabText(ReferenceActivity activity, int index) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.tabStrip)).getChildAt(index)).getText().toString();
    }

    @Test
    public void typingJumpsToTheWordAndShowsItsLetter() throws Exception {
        ReferenceActivity activity = startMainScreen();
        assertTrue(activity.activeSource instanceof LiveSearchSource);

        activity.searchBox.setText("hou");
        // The prefix hou selects hour.
        waitFor(() -> "hour".equals(word(activity, activity.activeSource.getSelectedIndex())));
        // The list then scrolls so that the selected row is its top row.
        waitFor(() -> activity.resultList.getFirstVisiblePosition() == activity.activeSource.getSelectedIndex());
        waitFor(() -> tabText(activity, 0).endsWith("\nH"));
    }

    @Test
    public void theTabLetterAndTheSavedPositionFollowTheTopRow() throws Exception {
        ReferenceActivity activity = startMainScreen();
        waitFor(() -> tabText(activity, 0).endsWith("\nA"));

        activity.searchBox.setText("cup");
        waitFor(() -> "cup".equals(word(activity, activity.resultList.getFirstVisiblePosition())));
        waitFor(() -> tabText(activity, 0).endsWith("\nC"));

        // the user scrolls two rows down, to "dog", opens the Recents tab and comes back
        activity.resultList.scrollListBy(activity.resultList.getChildAt(2).getTop());
        int top = activity.resultList.getFirstVisiblePosition();
        assertEquals("dog", word(activity, top));
        waitFor(() -> tabText(activity, 0).endsWith("\nD"));
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabStrip);
        // indexOfVisible maps registry source 7 to the position of its tab in the strip.
        tabs.getChildAt(SourceRegistry.getInstance().indexOfVisible(SourceRegistry.getInstance().get(7))).performClick();
        // Leaving the tab stores its top row as the first visible position for tab 0.
        assertEquals(top, AppPreferences.getInstance().getFirstVisiblePos(0));
        tabs.getChildAt(0).performClick();
        // Returning to tab 0 restores that row.
        waitFor(() -> activity.resultList.getFirstVisiblePosition() == top);
    }

    @Test
    public void otherLanguageButtonBrowsesTheSlovenianWords() throws Exception {
        ReferenceActivity activity = startMainScreen();

        activity.findViewById(R.id.otherLanguageButton).performClick();
        // The selection switches to language 1 at once, while the list reloads later, so only the
        // words are waited for.
        assertEquals(Integer.valueOf(1), ((LiveSearchSource) activity.activeSource).getSelection());
        waitFor(() -> activity.activeSource.getCount() > 1 && word(activity, 0).equals("bela hiša"));

        activity.searchBox.setText("hi");
        waitFor(() -> "hiša".equals(word(activity, activity.activeSource.getSelectedIndex())));

        // the one Wikipedia tab has no other language
        SearchAdapter wiki = SourceRegistry.getInstance().get(6);
        // The enabled Wikipedia source gets a tab only after showEnabledSources rebuilds the
        // strip.
        wiki.setEnabled(true);
        activity.showEnabledSources();
        activity.tabAdapter.selectTab(SourceRegistry.getInstance().indexOfVisible(wiki), false);
        assertFalse(activity.findViewById(R.id.otherLanguageButton).isEnabled());
    }

    @Test
    public void voiceAnswerLandsInTheSearchBoxAndTheRightEdgeClearsIt() throws Exception {
        ReferenceActivity activity = startMainScreen();

        activity.findViewById(R.id.voiceButton).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The requested language starts with en while the English list is active.
        assertTrue(request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE).startsWith("en"));

        ArrayList<String> matches = new ArrayList<String>();
        matches.add("horse");
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        assertEquals("horse", activity.searchBox.getText().toString());

        // A touch 2 px inside the right edge at y 5 lands on the spot that clears the box.
        float right = activity.searchBox.getMeasuredWidth() - 2;
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, in that
        // order.
        activity.searchBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 5, 0));
        assertEquals("", activity.searchBox.getText().toString());
    }
}

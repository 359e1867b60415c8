/*
 * Exercises the smart search source at registry index 2, which starts hidden and is turned on from
 * the source dialog that startMainScreen leaves showing. The first test picks it in that dialog,
 * searches in its tab, and then checks that from another tab its label still shows a match count.
 * The second test reopens the dialog from the options menu, unchecks every choice, and expects the
 * registry to fall back to the first source alone.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static com.mibetia.dict.LiveSearchTest.tabText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ListView;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.datasource.SearchAdapter;
import com.mibetia.dict.datasource.SmartSearchSource;
import com.mibetia.dict.datasource.SourceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmartSearchTest {

    @Test
    public void chosenInTheSourceDialogItListsMatchesAndCountsWhenInactive() throws Exception {
        ReferenceActivity activity = startMainScreen();
        SourceRegistry registry = SourceRegistry.getInstance();
        SearchAdapter smart = registry.get(2);
        // A hidden source reports -1, which is why the dialog step must come before any tab
        // selection.
        assertEquals(-1, registry.indexOfVisible(smart));

        // The dialog's list is not ready at once, so the test waits for it before clicking.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking row 2 is expected to check the smart source, which the wait on indexOfVisible
        // below confirms.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> registry.indexOfVisible(smart) != -1);
        // Confirming the dialog clears the outdated search-option flag.
        assertFalse(AppPreferences.getInstance().isSearchOptionOutdated());

        int tab = registry.indexOfVisible(smart);
        activity.tabAdapter.selectTab(tab, true);
        activity.searchBox.setText("hou");
        // "hou" gives eight rows with "hour" first, and the screen's active source is then a
        // SmartSearchSource.
        waitFor(() -> activity.adapter.getCount() == 8);
        assertEquals("hour", ((DictionaryEntry) activity.adapter.getItem(0)).getWord());
        assertEquals(SmartSearchSource.class, activity.activeSource.getClass());
        // Whitespace-only text is not treated as a query: the first row becomes "No results".
        activity.searchBox.setText("   ");
        waitFor(() -> "No results".equals(((DictionaryEntry) activity.adapter.getItem(0)).getWord()));

        // With tab 0 active, typing "hous" must still update the smart tab's label, which ends in
        // a newline and the count 7.
        activity.tabAdapter.selectTab(0, true);
        activity.searchBox.setText("hous");
        waitFor(() -> tabText(activity, tab).endsWith("\n7"));
    }

    @Test
    public void theMenuReopensTheDialogWhereAnEmptyChoiceBringsTheFirstTabBack() throws Exception {
        ReferenceActivity activity = startMainScreen();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, ReferenceActivity.MENU_SOURCES, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        ListView list = dialog.getListView();
        // List children exist only after layout, so the test waits before reading checked states.
        waitFor(() -> list.getChildCount() > 0);
        // Clicking each checked row unchecks it, leaving nothing chosen when the dialog is
        // confirmed.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SourceRegistry registry = SourceRegistry.getInstance();
        // An empty choice leaves exactly one visible source, and the active source becomes
        // registry index 0.
        waitFor(() -> registry.getVisibleCount() == 1);
        assertSame(registry.get(0), activity.activeSource);
    }
}

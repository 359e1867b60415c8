package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static com.mibetia.dict.LiveSearchTest.tabText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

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
        assertEquals(-1, registry.indexOfVisible(smart));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> registry.indexOfVisible(smart) != -1);
        assertFalse(AppPreferences.getInstance().isSearchOptionOutdated());

        int tab = registry.indexOfVisible(smart);
        activity.tabAdapter.selectTab(tab, true);
        activity.searchBox.setText("hou");
        waitFor(() -> activity.adapter.getCount() == 8);
        assertEquals("hour", ((DictionaryEntry) activity.adapter.getItem(0)).getWord());
        assertEquals(SmartSearchSource.class, activity.activeSource.getClass());

        activity.tabAdapter.selectTab(0, true);
        activity.searchBox.setText("hous");
        waitFor(() -> tabText(activity, tab).endsWith("\n7"));
    }
}

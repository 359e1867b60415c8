/*
 * Drives the main screen through the Wikipedia tab and the two translator tabs while a local
 * server runs on the "stubs" folder and port 80. It then stops that server and sends a
 * lost-connection broadcast to check the error row and the tab subtitle. rows flattens the adapter
 * into "word|tags" strings so whole rows can be compared, and search copies what the source dialog
 * does before typing. The steps form one sequence: the wiki and translator checks need the server
 * running, and the error check needs it stopped, so their order matters.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.datasource.SearchAdapter;
import com.mibetia.dict.datasource.SourceRegistry;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.wiki.WikiPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The Wikipedia and translation tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabsTest {

    /**
     * Each row is "word|tags", for example "House|See". The adapter is read fresh on every call,
     * so the waitFor conditions below see the latest results.
     */
    private static List<String> rows(ReferenceActivity activity) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            DictionaryEntry entry = (DictionaryEntry) activity.adapter.getItem(i);
            rows.add(entry.getWord() + "|" + entry.getTagString());
        }
        return rows;
    }

    /** Shows the source's tab, as the source dialog does, selects it and searches the text */
    private static void search(ReferenceActivity activity, SearchAdapter source, String text) {
        // Enabling must come before showEnabledSources, because a hidden source's indexOfVisible
        // is -1 and selectTab would then be given -1.
        source.setEnabled(true);
        activity.showEnabledSources();
        activity.tabAdapter.selectTab(SourceRegistry.getInstance().indexOfVisible(source), true);
        // Setting the text starts the query, so the tab is selected first to send it to this
        // source.
        activity.searchBox.setText(text);
    }

    @Test
    public void wikipediaAndTranslatorTabsListTheirResultsOrTheError() throws Exception {
        // Started before the screen opens so that it is already listening when the first online
        // query is made.
        StandInServer server = new StandInServer(new File("stubs"), 80);
        ReferenceActivity activity = startMainScreen();
        SourceRegistry registry = SourceRegistry.getInstance();
        // Sources are taken by fixed registry index; the EntrySource assertion below confirms that
        // 4 and 5 are the two translators.
        SearchAdapter google = registry.get(4), bing = registry.get(5), wiki = registry.get(6);

        search(activity, wiki, "house");
        // Results arrive asynchronously, so the test polls until the four rows expected for
        // "house" are present.
        waitFor(() -> activity.adapter.getCount() == 4);
        List<String> rows = rows(activity);
        assertTrue(rows.contains("House|See"));
        assertTrue(rows.contains("White House|The 'White House' is the official residence of the president of the United States."));
        // This row is matched by prefix because its text goes on past what the test pins down.
        // get() fails the test if no row matches.
        String house = rows.stream().filter(row -> row.startsWith("House|A 'house' is a single-unit")).findFirst().get();

        int position = rows.indexOf(house);
        // The click should start WikiPageActivity. That intent is captured and used to build the
        // page, so its title and loaded URL can be checked.
        activity.resultList.performItemClick(null, position, position);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        WikiPageActivity page = Robolectric.buildActivity(WikiPageActivity.class, intent).setup().get();
        assertEquals("House", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://en.m.wikipedia.org/wiki/House", Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Both translators get the same query and must give the same two rows; only the entry
        // source of the first row differs.
        for (SearchAdapter translator : new SearchAdapter[] {google, bing}) {
            search(activity, translator, "white house");
            // Requiring the count, the second row's rank of -1 and both direction rows together
            // keeps leftovers from the previous tab, or a partial result, from passing.
            waitFor(() -> activity.adapter.getCount() == 2 && ((DictionaryEntry) activity.adapter.getItem(1)).getRank() == -1
                    && rows(activity).containsAll(List.of("bela hiša|en > sl: white house", "white house|sl > en: white house")));
            assertEquals(translator == google ? EntrySource.SourceGoogleTranslate : EntrySource.SourceBingTanslate,
                    ((DictionaryEntry) activity.adapter.getItem(0)).getSource());
        }

        // With the server stopped, the next query fails and the list must show two rows with an
        // "Error|" row first.
        server.stop();
        activity.searchBox.setText("cat");
        waitFor(() -> activity.adapter.getCount() == 2 && rows(activity).get(0).startsWith("Error|"));

        // A connectivity broadcast carrying the no-connectivity extra must turn the translator's
        // subtitle to OFF, and its tab label must stop ending in ON.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor(() -> "OFF".equals(bing.getSubtitle()));
        assertFalse(LiveSearchTest.tabText(activity, registry.indexOfVisible(bing)).endsWith("ON"));
    }
}

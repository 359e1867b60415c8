/*
 * Shared test setup. folder redirects downloads and derives the dictionary directory from
 * DatabaseManager's dbPath; install builds the word list into that directory. startMainScreen and
 * openDetail drive ReferenceActivity and DetailActivity the way a user would. Every wait goes
 * through waitFor, which alternates idling Robolectric's main looper with real sleeps, so
 * background threads can finish work they post back to the looper.
 */
package com.mibetia.dict;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.detail.DetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DictionaryBuilder;

/** Test helper: installs the stand-in dictionary where the app looks for it, and waits. */
public final class Dictionaries {

    public static final File WORDS = new File("stubs/words.txt");

    /** The dictionary's folder; first points the download's first address at a closed port of this machine, before anything makes the manager */
    public static File folder() {
        AppPreferences.getInstance().getPreferences().edit().putString("downloadHost", "127.0.0.1:9").commit();
        String dbPath = DatabaseManager.getInstance().dbPath;
        // The folder is everything before the last slash, e.g. a dbPath of /a/b/dict.db gives
        // /a/b.
        return new File(dbPath.substring(0, dbPath.lastIndexOf('/')));
    }

    /** Removes the dictionary */
    public static void remove() {
        File[] files = folder().listFiles();
        // listFiles returns null when the folder does not exist yet, which is treated as empty;
        // only direct children are deleted.
        for (File file : files != null ? files : new File[0]) {
            file.delete();
        }
    }

    public static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so callers can call contains on the
        // result without checking for null.
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    public static void install() throws IOException {
        DictionaryBuilder.build(WORDS, folder());
    }

    /** Installs the dictionary and starts the main screen with its database ready */
    public static ReferenceActivity startMainScreen() throws Exception {
        install();
        ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        // Returns only once the active source holds more than one item, so later searches and taps
        // find the loaded list.
        waitFor(() -> activity.activeSource.getCount() > 1);
        return activity;
    }

    /** Opens a word of the English live-search list on the detail screen, as a tap does */
    public static ActivityController<DetailActivity> openDetail(ReferenceActivity activity, String word) throws Exception {
        activity.searchBox.setText(word);
        // The selection moves asynchronously after typing, so the click waits until the selected
        // entry is the typed word.
        waitFor(() -> word.equals(((DictionaryEntry) activity.activeSource.getItem(activity.activeSource.getSelectedIndex())).getWord()));
        int position = activity.activeSource.getSelectedIndex();
        activity.resultList.performItemClick(null, position, position);
        // The click starts DetailActivity through an intent; building the activity from that same
        // intent carries over the extras a real tap sets.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads run between looper steps.
            Thread.sleep(20);
        }
        // One last evaluation, so a timeout fails with the message instead of returning as if met.
        assertTrue("condition not met in time", condition.call());
    }
}

/*
 * Fakes a second installed package, named this package plus ".free", with a launcher activity and
 * an export provider. It then starts the main screen and checks that the first start copies that
 * package's favourites and recents into WordListDatabase. After the import, the flag in
 * AppPreferences must be set, the progress dialog closed and the activity still running. The fake
 * package must be registered before the activity starts, because the import runs from that start.
 */
package com.mibetia.dict.wordlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.ReferenceActivity;
import com.mibetia.dict.d.DictionaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The other package's export provider, as ImportTask finds it */
    public static final class OtherPackageProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every URI with one row: "horse" when favourites are asked for and "cat"
         * otherwise, so each list's import can be told apart.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "WORD", "PREWORD", "LANG"});
            cursor.addRow(new Object[] {3, "FAVOURITES".equals(selection) ? "horse" : "cat", "", "0"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void firstStartImportsTheOtherPackagesListsThenClosesTheProgress() throws Exception {
        String other = RuntimeEnvironment.getApplication().getPackageName() + ".free";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = other;
        info.activityInfo.name = "com.mibetia.dict.ReferenceActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).setClassName(other, "com.mibetia.dict.ReferenceActivity");
        // Lets a MAIN intent aimed at the other package's activity resolve; without it the package
        // manager finds no such activity.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
        // Registers the provider under the authority that the other package's export would use.
        Robolectric.buildContentProvider(OtherPackageProvider.class).create(other + ".export");

        Dictionaries.install();
        ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        // Assumes the progress dialog is the first dialog shown; the test waits until the import
        // flag is set and that dialog is no longer showing.
        Dictionaries.waitFor(() -> AppPreferences.getInstance().isFilterImportChecked()
                && !org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0).isShowing());

        WordListDatabase lists = WordListDatabase.getInstance();
        // The test waits for the favourites to be written before reading them.
        Dictionaries.waitFor(() -> lists.getTranslations(WordListType.Favorites).size() == 1);
        assertEquals("horse", ((DictionaryEntry) lists.getTranslations(WordListType.Favorites).get(0)).getWord());
        // "cat" proves that recents were asked for with a selection other than FAVOURITES.
        assertEquals("cat", ((DictionaryEntry) lists.getTranslations(WordListType.Recents).get(0)).getWord());
        assertFalse(activity.isFinishing());
    }
}

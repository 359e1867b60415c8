/*
 * Adds one favourite and reads it back through the app's export provider, using the
 * ContentResolver as another app would. It checks the column names, the row values, and that LANG
 * comes back as the text "0". The URI path must name a known list: an unknown selection only gives
 * an empty cursor, but an unknown path or an empty selection throws IllegalArgumentException.
 */
package com.mibetia.dict.wordlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.mibetia.dict.d.DictionaryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportProviderTest {

    /**
     * The package part of this authority is the free build's; ImportTest looks a provider up by
     * package name plus ".export".
     */
    private static final String AUTHORITY = "content://com.mibetia.dict.engslo.free.export/";

    @Test
    public void providerServesTheFavouritesAndRefusesUnknownUrisAndEmptySelections() {
        DictionaryEntry house = new DictionaryEntry();
        house.setWord("house");
        house.setPrefix("");
        // This id is the value the provider returns as _id.
        house.setId(17);
        WordListDatabase.getInstance().addTranslation(WordListType.Favorites, house);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The selection, not only the path, names the list being read.
        Cursor cursor = resolver.query(Uri.parse(AUTHORITY + "FAVOURITES"), null, "FAVOURITES", null, null);
        assertEquals(List.of("_id", "WORD", "PREWORD", "LANG"), List.of(cursor.getColumnNames()));
        assertTrue(cursor.moveToFirst());
        assertEquals(17, cursor.getInt(0));
        assertEquals("house", cursor.getString(1));
        assertEquals("0", cursor.getString(3));
        assertEquals(1, cursor.getCount());
        cursor.close();

        Cursor unknown = resolver.query(Uri.parse(AUTHORITY + "RECENTS"), null, "OTHER", null, null);
        // A known path with an unknown selection is not an error; it simply matches no row.
        assertEquals(0, unknown.getCount());
        unknown.close();
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(AUTHORITY + "OTHER"), null, "FAVOURITES", null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(AUTHORITY + "RECENTS"), null, "", null, null));
    }
}

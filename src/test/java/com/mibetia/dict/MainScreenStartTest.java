/*
 * Installs the dictionary, then checks that Robolectric created the application class from the
 * manifest. After a single idle of the main looper, ReferenceActivity's result list must hold more
 * than 40 entries, with apple first.
 */
package com.mibetia.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mibetia.dict.engslo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void startsFromManifestAndShowsTheLiveSearchList() throws Exception {
        Dictionaries.install();
        assertTrue(RuntimeEnvironment.getApplication() instanceof StaticContextApplication);

        ActivityController<ReferenceActivity> controller = Robolectric.buildActivity(ReferenceActivity.class).setup();
        ReferenceActivity activity = controller.get();
        // One idle runs what setup posted; there is no waitFor, so the list must be filled by
        // then.
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.resultList);
        assertTrue(list.getAdapter().getCount() > 40);
        assertEquals("apple", ((com.mibetia.dict.d.DictionaryEntry) list.getAdapter().getItem(0)).getWord());
    }
}

/*
 * Checks three things about dictionary files with an old modification time. The main screen must
 * show a "needs update" prompt, the negative button must still let the dictionary load, and the
 * prompt must return when the screen is opened again. After installing, the test changes only the
 * timestamp of l1, to 1000 ms after the epoch.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Test
    public void filesOlderThanTheLastReleaseBringTheUpdatePromptAndLaterKeepsThem() throws Exception {
        Dictionaries.install();
        // Done after install so that installing cannot reset the timestamp.
        new File(Dictionaries.folder(), "l1").setLastModified(1000L);
        ActivityController<ReferenceActivity> controller = Robolectric.buildActivity(ReferenceActivity.class).setup();
        ReferenceActivity activity = controller.get();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(prompt).contains("needs update"));
        // Declining keeps the old files; the source must still load more than 40 entries, and the
        // activity must not finish.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.activeSource.getCount() > 40);
        assertFalse(activity.isFinishing());

        // back, and the main screen opened again
        activity.onBackPressed();
        // The first activity is fully torn down before a new one is built, so the second prompt
        // comes from a fresh start and not from the old dialog.
        controller.pause().stop().destroy();
        ReferenceActivity again = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("needs update"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> again.activeSource.getCount() > 40);
    }
}

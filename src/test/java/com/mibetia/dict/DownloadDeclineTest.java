/*
 * With no dictionary, the main screen shows the download prompt; pressing its negative button must
 * finish the activity.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.waitFor;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadDeclineTest {

    @Test
    public void noLaterClosesTheApp() throws Exception {
        // Removing the files is what makes the prompt appear at start-up.
        Dictionaries.remove();
        ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }
}

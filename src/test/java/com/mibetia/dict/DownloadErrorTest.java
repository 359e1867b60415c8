/*
 * With no dictionary, accepting the prompt downloads from the closed port that Dictionaries.folder
 * sets as the host, so an error dialog appears. The error's positive button must then show the
 * original prompt again.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadErrorTest {

    @Test
    public void failedDownloadShowsTheErrorWhoseButtonOffersItAgain() throws Exception {
        Dictionaries.remove();
        Robolectric.buildActivity(ReferenceActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("error while downloading database"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The comparison with error rules out matching the old dialog, so a newly shown one is
        // required.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error
                && message(ShadowAlertDialog.getLatestAlertDialog()).contains("has not been downloaded yet"));
    }
}

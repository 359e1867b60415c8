package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertTrue;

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

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(error).contains("error while downloading database"));

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("has not been downloaded yet"));
    }
}

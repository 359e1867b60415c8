package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mibetia.dict.c.DownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.DictionaryBuilder;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    @Test
    public void yesDownloadsFromTheMirrorInstallsAndShowsTheWords() throws Exception {
        Dictionaries.remove();
        StandInServer server = new StandInServer(new File("stubs"), 80);
        try {
            ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();

            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(message(prompt).contains("has not been downloaded yet"));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            DownloadDialog progress = (DownloadDialog) ShadowDialog.getLatestDialog();

            waitFor(() -> activity.activeSource.getCount() > 40);
            assertEquals("http://127.0.0.1:9/engslo.zip", DatabaseManager.getInstance().primaryUrl);
            assertEquals(DictionaryBuilder.zip(Dictionaries.WORDS).length, progress.getMax());
            assertEquals(progress.getMax(), progress.getProgress());
            assertTrue(new File(Dictionaries.folder(), "l1").exists());
            assertFalse(new File(Dictionaries.folder(), "engslo.zip").exists());
        } finally {
            server.stop();
        }
    }
}

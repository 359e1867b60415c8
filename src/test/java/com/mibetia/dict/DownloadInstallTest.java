/*
 * Covers download and install at three levels. The first test runs the whole main-screen flow
 * against a local server on port 80 while the primary address points at a closed port. The second
 * runs DownloadTask alone against one-shot HTTP servers built here: serve controls exactly how the
 * bytes arrive, and download records each reported finish. The third runs UnzipTask on a malformed
 * archive.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.mibetia.dict.c.DownloadDialog;
import com.mibetia.dict.c.DownloadTask;
import com.mibetia.dict.c.Task;
import com.mibetia.dict.c.TaskListener;
import com.mibetia.dict.c.UnzipTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.DictionaryBuilder;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    @Test
    public void yesDownloadsFromTheMirrorInstallsAndShowsTheWords() throws Exception {
        Dictionaries.remove();
        // Serves the stubs folder on port 80; the primary host stays at the closed port that
        // Dictionaries.remove set through folder.
        StandInServer server = new StandInServer(new File("stubs"), 80);
        try {
            ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();

            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(message(prompt).contains("has not been downloaded yet"));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            DownloadDialog progress = (DownloadDialog) ShadowDialog.getLatestDialog();

            // More than 40 entries means the downloaded words were unpacked and loaded.
            waitFor(() -> activity.activeSource.getCount() > 40);
            // The primary address still names the closed port, so the words can only have come
            // from the mirror.
            assertEquals("http://127.0.0.1:9/engslo.zip", DatabaseManager.getInstance().primaryUrl);
            // The progress maximum is the zip's byte length, and the progress ends exactly at it.
            assertEquals(DictionaryBuilder.zip(Dictionaries.WORDS).length, progress.getMax());
            assertEquals(progress.getMax(), progress.getProgress());
            assertTrue(new File(Dictionaries.folder(), "l1").exists());
            // After unpacking, l1 is present and the downloaded zip has been deleted.
            assertFalse(new File(Dictionaries.folder(), "engslo.zip").exists());
        } finally {
            server.stop();
        }
    }

    /** Serves the zip once on a free port of this machine, slowly: with its length or without, whole or broken off */
    private static String serve(byte[] zip, boolean length, boolean broken) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough because only one
        // connection is ever accepted.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket closing = server; Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads past the request line and headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                // Without Content-Length under HTTP/1.0, only the closing of the connection marks
                // the end of the body.
                out.write(("HTTP/1.0 200 OK\r\n" + (length ? "Content-Length: " + zip.length + "\r\n" : "") + "\r\n").getBytes());
                // E.g. a 10000-byte zip goes out as 5000 bytes, a pause, 1000 bytes, a pause and
                // the last 4000; the zip must hold at least 1000 bytes past its half.
                int half = zip.length / 2;
                out.write(zip, 0, half);
                out.flush();
                Thread.sleep(1100);
                out.write(zip, half, 1000);
                out.flush();
                if (broken) {
                    // A zero linger time makes the close that try-with-resources performs on
                    // return reset the connection, so the client sees an error rather than a
                    // normal end of stream.
                    socket.setSoLinger(true, 0);
                    return;
                }
                Thread.sleep(1100);
                out.write(zip, half + 1000, zip.length - half - 1000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/engslo.zip";
    }

    /** The zip's length each time the task reports the download finished, once it holds all of its bytes */
    private static List<Long> download(String url, String fallbackUrl, File zip, long whole) throws Exception {
        List<Long> finishes = new ArrayList<Long>();
        DownloadTask task = new DownloadTask();
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(Activity.class).setup().get());
        task.setUrl(url);
        task.setFallbackUrl(fallbackUrl);
        task.setPath(zip.getPath());
        task.setDialog(dialog);
        task.setListener(new TaskListener() {
            // Recording the file length at each finish makes an early finish on a partial file
            // show up as a shorter entry.
            @Override public void onFinished(Task finished) { finishes.add(zip.length()); }
            @Override public void onRetry() { }
        });
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTask(task);
        // Nothing here calls start on the task; the dialog is only set up and shown.
        dialog.show();
        waitFor(() -> !finishes.isEmpty() && zip.length() == whole);
        // a finish reported late still lands in the list
        Thread.sleep(300);
        // Idles the looper once more to deliver anything posted during the sleep.
        waitFor(() -> true);
        return finishes;
    }

    @Test
    public void withoutALengthOrAfterABrokenAttemptTheDownloadFinishesOnceWhole() throws Exception {
        byte[] zip = DictionaryBuilder.zip(Dictionaries.WORDS);
        File target = new File(Dictionaries.folder(), "engslo.zip");
        // With no length and a dead fallback, the task must take the closed stream as the end and
        // finish exactly once.
        assertEquals(List.of((long) zip.length), download(serve(zip, false, false), "http://127.0.0.1:9/engslo.zip", target, zip.length));
        // With a broken primary and a whole fallback, each on its own port, the file must end at
        // full length with one finish, not one per attempt.
        assertEquals(List.of((long) zip.length), download(serve(zip, true, true), serve(zip, true, false), target, zip.length));
    }

    @Test
    public void aZipWithAFolderShowsTheInstallError() throws Exception {
        File zip = new File(Dictionaries.folder(), "engslo.zip");
        // Only the folder's path has been computed here, so it may not exist yet.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A single directory entry named l1/ is the whole malformed content.
            out.putNextEntry(new ZipEntry("l1/"));
        }
        UnzipTask task = new UnzipTask();
        task.setDialog(ProgressDialog.show(Robolectric.buildActivity(Activity.class).setup().get(), "", "Installing"));
        task.setZipPath(zip.getPath());
        task.start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).contains("error while installing"));
    }
}

/*
 * Downloads task.url into task.path and reports to task.handler with Bundle messages: "total"
 * first, then "read" byte counts, and an "error message" when something fails. A failed attempt is
 * repeated once with task.fallbackUrl, and if that also fails the error is reported. After a full
 * download, old files in the target folder are deleted. A failed deletion is reported as an error
 * but does not retry the download.
 */
package com.mibetia.dict.c;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class DownloadThread extends Thread {

    private final DownloadTask task;

    DownloadThread(final DownloadTask task) {
        super();

        this.task = task;
    }

    @Override
    public void run() {
        // downloaded ends the loop and fallback picks the url. The loop runs at most twice,
        // because only the first failure continues and every other pass sets downloaded at its
        // end.
        boolean downloaded = false;
        boolean fallback = false;

        while (!downloaded) {
            try {
                final URL url;
                if (!fallback) {
                    url = new URL(task.url);
                } else {
                    url = new URL(task.fallbackUrl);
                }
                final URLConnection conn = url.openConnection();
                final InputStream in = conn.getInputStream();

                // Folder part of the path: "/a/b/file" gives "/a/b". A path with no separator
                // makes substring throw, which is handled as a failed attempt.
                final String subDir = task.path.substring(0,
                        task.path.lastIndexOf(File.separator));
                
                final File dir = new File(subDir);
                // The result is ignored; if the folder still does not exist, the FileOutputStream
                // below throws and the attempt fails.
                dir.mkdirs();
                
                final FileOutputStream fos = new FileOutputStream(task.path);

                final byte[] buf = new byte[32768];

                // -1 when the server gives no length. The value is sent unchanged as "total"; without
                // a length, the size read follows at the end.
                final int contentLength = conn.getContentLength();
                // Sent before any data, so on a fallback attempt the handler resets the bar to
                // zero before the new counts arrive.
                Message message = task.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("total", contentLength);
                message.setData(bundle);
                task.handler.sendMessage(message);

                long startTime = System.currentTimeMillis();
                int read;
                // totalRead holds the bytes since the last progress message and is reset after
                // each one; written keeps the running size of the file.
                int totalRead = 0;
                int written = 0;
                while ((read = in.read(buf)) != -1) {
                    fos.write(buf, 0, read);

                    totalRead += read;
                    written += read;
                    // Progress goes out at most about once a second. A download taking 2.5 seconds
                    // sends counts near 1 s and 2 s and the rest after the loop, so the reported
                    // counts add up to written.
                    if (System.currentTimeMillis() - startTime > 1000) {
                        message = task.handler.obtainMessage();
                        bundle = new Bundle();
                        bundle.putInt("read", totalRead);
                        message.setData(bundle);
                        task.handler.sendMessage(message);
                        
                        startTime = System.currentTimeMillis();
                        totalRead = 0;
                    }
                }

                if (totalRead != 0) {
                    message = task.handler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("read", totalRead);
                    message.setData(bundle);
                    task.handler.sendMessage(message);
                }

                // Without a length the bar learns the size now: all of it, as total and as read
                if (contentLength < 0) {
                    message = task.handler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("total", written);
                    bundle.putInt("read", written);
                    message.setData(bundle);
                    task.handler.sendMessage(message);
                }

                fos.close();
                in.close();
                
                // finished download, delete the old database files
                try {
                    // Starts true and ANDs each delete result, so one failed deletion among
                    // several is still reported.
                    boolean deleted = true;
                    File file = new File(subDir);
                    if (file.exists()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                String fileName = f.getName();
                                // Only plain files whose names start with "l" and are two or three
                                // characters long, such as "l1" or "lab", are removed; "lexicon"
                                // is kept.
                                if (fileName != null && !f.isDirectory() && fileName.startsWith("l")
                                        && (fileName.length() == 2 || fileName.length() == 3)) {
                                    if (!fileName.endsWith(".zip")) {
                                        deleted &= f.delete();
                                    }
                                }
                            }
                        }
                    }
                    
                    if (!deleted) {
                        message = task.handler.obtainMessage();
                        bundle = new Bundle();
                        bundle.putString("error message",
                                "Aaw! There was an error while trying to remove old files!" +
                                " Please restart the application and try again.");
                        message.setData(bundle);
                        task.handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Failures here are caught inside the attempt, so they are reported but never
                    // switch to the fallback url.
                    Log.e(DownloadTask.TAG, "Error while deleting old files", e);
                    
                    message = task.handler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putString("error message",
                            "Aaw! There was an error while trying to remove old files!" +
                            " Please restart the application and try again.\nThe error is:" + e.getMessage());
                    message.setData(bundle);
                    task.handler.sendMessage(message);
                }
            } catch (final Exception ex) {
                // A first failure, including one partway through the data, retries with the
                // fallback url; continue skips setting downloaded.
                if (!fallback) {
                    fallback = true;
                    Log.d(DownloadTask.TAG, "Error while download, trying fallback!");
                    continue;
                } else {
                    Log.e(DownloadTask.TAG, "Error while downloading", ex);
                    final Message message = task.handler.obtainMessage();
                    final Bundle bundle = new Bundle();
                    bundle.putString("error message", "Aaw! There was an error while"
                            + " downloading database! Please restart the application and"
                            + " try again!\nThe error is:" + ex.getMessage());
                    message.setData(bundle);
                    task.handler.sendMessage(message);
                }
            }
            downloaded = true;
        }
    }
}

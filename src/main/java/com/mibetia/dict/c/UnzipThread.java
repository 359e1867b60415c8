/*
 * Extracts every entry of the zip at task.zipPath into the folder holding that zip, then deletes
 * the zip and sends task.handler the extracted byte count under "FullTotal". Entries are written
 * flat, and a directory entry or a name resolving outside the folder aborts with an IOException.
 * An IOException closes whatever streams are open and sends an "error message" instead.
 */
package com.mibetia.dict.c;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class UnzipThread extends Thread {

    private final UnzipTask task;

    UnzipThread(final UnzipTask task) {
        super();

        this.task = task;
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        ZipFile zipFile = null;
        final byte[] buf = new byte[16384];

        try {
            // Open the zip file
            zipFile = new ZipFile(task.zipPath);

            long total = 0;
            // Target folder: the zip path up to its last separator, so entries land beside the
            // zip.
            final String parentPath = task.zipPath.substring(0,
                    task.zipPath.lastIndexOf(File.separator));
            // Unzip all files from the zip
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) entries.nextElement();
                Log.d("UNZIPPING", "Unzipping file:" + entry.getName());
                // should be no directories in the zip but just in case
                if (entry.isDirectory()) {
                    // Any directory entry aborts the extraction with the error message.
                    throw new IOException(
                            "The zip file has a directory which shouldn't be the case!");
                }

                // Joins the entry name to the folder as given. For example, folder /a/b with entry
                // "../c" resolves to /a/c, which fails the prefix check below because it lacks
                // "/a/b/"; the trailing separator also rejects a sibling such as /a/bc.
                final File outFile = new File(parentPath + File.separator + entry.getName());
                // reject entries that would be written outside the target folder
                if (!outFile.getCanonicalPath().startsWith(
                        new File(parentPath).getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                fos = new FileOutputStream(outFile);

                // Read the zip entry and write to the output stream
                is = zipFile.getInputStream(entry);
                int read = 0;
                int entryTotal = 0;
                while ((read = is.read(buf)) != -1) {
                    fos.write(buf, 0, read);
                    entryTotal += read;
                }

                total += entryTotal;
                fos.close();
                // Cleared after closing so the error path does not close it a second time.
                fos = null;
                is.close();
                is = null;
            }
            zipFile.close();
            // The zip is deleted only after every entry is written, and the result of delete is
            // not checked.
            new File(task.zipPath).delete();

            final Message message = task.handler.obtainMessage();
            final Bundle bundle = new Bundle();
            // UnzipHandler does not read this value; any message without an error counts as
            // finished.
            bundle.putLong("FullTotal", total);

            message.setData(bundle);
            task.handler.sendMessage(message);
        } catch (IOException ex) {
            try {
                // Only streams still open at the failure are non-null. A failure while closing is
                // logged, so the error message is still sent.
                if (is != null) {
                    is.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("UNZIPPING", "Error while closing files", e);
            }

            Log.e("UNZIPPING", "Error while unzipping", ex);
            final Message message = task.handler.obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putString("error message", "Ouch! There was an error while "
                    + "installing the database! Please restart the application and "
                    + "try it again!\nThe error is: " + ex.getMessage());

            message.setData(bundle);
            task.handler.sendMessage(message);
        }
    }
}

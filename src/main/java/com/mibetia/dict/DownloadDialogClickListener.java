/*
 * Handles the Yes button of the database prompt by building a DownloadTask that saves the zip
 * beside the database, is given the primary address and the mirror as fallback, and reports to the
 * DatabaseManager, whose onFinished then starts unzipping.
 */
package com.mibetia.dict;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.mibetia.dict.c.DownloadDialog;
import com.mibetia.dict.c.DownloadTask;

import java.io.File;

final class DownloadDialogClickListener implements DialogInterface.OnClickListener {

    final DatabaseManager owner;

    DownloadDialogClickListener(DatabaseManager owner) {
        super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        DownloadDialog downloadDialog = new DownloadDialog(StaticContextApplication.getActivityContext());
        // Must match the zip path DatabaseManager.onFinished derives for the unzip, e.g. a dbPath
        // ending in "/dict/db" puts the zip in "/dict/".
        String dbZipPath = owner.dbPath.substring(0, owner.dbPath.lastIndexOf("/")) + File.separator + owner.zipName;

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setPath(dbZipPath);
        downloadTask.setDialog(downloadDialog);
        downloadTask.setUrl(owner.primaryUrl);
        downloadTask.setFallbackUrl(owner.mirrorUrl);
        downloadTask.setListener(this.owner);

        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage("Downloading...");
        downloadDialog.setCancelable(false);
        downloadDialog.setTask(downloadTask);
        downloadDialog.show();
    }
}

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
        DownloadDialog localDownloadDialog = new DownloadDialog(StaticContextApplication.getActivityContext());
        String temp = owner.dbPath.substring(0, owner.dbPath.lastIndexOf("/"));
        String dbZipPath = temp + File.separator + owner.zipName;

        DownloadTask localDownloadTask = new DownloadTask();
        localDownloadTask.setPath(dbZipPath);
        localDownloadTask.setDialog(localDownloadDialog);
        localDownloadTask.setUrl(owner.primaryUrl);
        localDownloadTask.setFallbackUrl(owner.mirrorUrl);
        localDownloadTask.setListener(this.owner);

        localDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        localDownloadDialog.setMessage("Downloading...");
        localDownloadDialog.setCancelable(false);
        localDownloadDialog.setTask(localDownloadTask);
        localDownloadDialog.show();
    }
}

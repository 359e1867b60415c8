package com.mibetia.dict.c;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that created the task. A bundle with "error message" replaces the progress
 * dialog with an alert; any other bundle updates progress.
 */
final class DownloadHandler extends Handler {

    final DownloadTask task;

    DownloadHandler(final DownloadTask task) {
        super();

        this.task = task;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The task's dialog must be a ProgressDialog and must be set before the first message
        // arrives.
        final ProgressDialog dialog = (ProgressDialog) task.dialog;

        final Bundle bundle = msg.getData();
        final String message = bundle.getString("error message");
        if (message != null) {
            dialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(task.dialog.getContext());
            builder.setMessage(message).setCancelable(false).setPositiveButton("I'm not happy!",
                    new DownloadRetryListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            final int total = bundle.getInt("total");
            // getInt returns 0 for a missing key, so a progress-only message leaves the maximum
            // unchanged. Each attempt sends its length first and the bar starts again; without a
            // length (-1) the bar runs indeterminate, counting nothing, until the size comes at
            // the end.
            if (total != 0) {
                dialog.setProgress(0);
                dialog.setIndeterminate(total < 0);
                if (total > 0) {
                    dialog.setMax(total);
                }
            }
            final int read = bundle.getInt("read");
            if (read != 0) {
                dialog.incrementProgressBy(read);
            }
            // Finish is detected only when the accumulated increments exactly equal the maximum.
            if (dialog.getProgress() == dialog.getMax() && task.listener != null) {
                task.listener.onFinished(task);
            }
        }
    }
}

package com.mibetia.dict.c;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that starts its task when it is shown.
 *
 */
public final class DownloadDialog extends ProgressDialog {

    private Task task;

    /**
     * Constructor.
     * 
     * @param context the parent context of the dialog
     */
    public DownloadDialog(final Context context) {
        super(context);
    }

    /**
     * Set the task to start.
     * 
     * @param task the task
     */
    public void setTask(final Task task) {
        this.task = task;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the dialog becomes visible, so setTask must be called before show, and
        // each showing starts the task again.
        task.start();
    }
}

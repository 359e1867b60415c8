package com.mibetia.dict.c;

import android.app.Dialog;

/**
 * Base for a background job shown with a dialog. Set the dialog and listener before start, because
 * the handlers read these fields directly.
 */
public abstract class Task {

    /**
     * Dismissed by the handlers on error and used as the context for the alert, so it must not be
     * null.
     */
    protected Dialog dialog;
    protected TaskListener listener;

    /**
     * Start the task.
     */
    public abstract void start();

    /**
     * Set the listener to notified after the download or unzipping is
     * finished.
     * 
     * @param listener the listener to notified after the download or unzipping
     *            is finished
     */
    public final void setListener(final TaskListener listener) {
        this.listener = listener;
    }

    /**
     * @return the dialog
     */
    public final Dialog getDialog() {
        return dialog;
    }

    /**
     * @param dialog the dialog to set
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}

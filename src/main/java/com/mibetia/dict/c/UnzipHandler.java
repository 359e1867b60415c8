/*
 * Receives UnzipThread's messages on the thread the handler was created on. An "error message"
 * dismisses task.dialog and shows a non-cancelable alert whose button calls the listener's
 * onRetry; any other message calls onFinished.
 */
package com.mibetia.dict.c;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UnzipHandler extends Handler {

    final UnzipTask task;

    UnzipHandler(final UnzipTask task) {
        super();

        this.task = task;
    }

    @Override
    public void handleMessage(final Message msg) {
        final Bundle bundle = msg.getData();
        final String message = bundle.getString("error message");
        if (message != null) {
            // task.dialog must be set before an error arrives, because its context also builds the
            // alert.
            task.dialog.dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(task.dialog.getContext());
            builder.setMessage(message).setCancelable(false).setPositiveButton("I'm not happy!",
                    new UnzipRetryListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (task.listener != null) {
                task.listener.onFinished(task);
            }
        }
    }
}

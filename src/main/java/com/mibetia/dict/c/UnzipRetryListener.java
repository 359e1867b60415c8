/*
 * Button handler for the unzip error alert: forwards the click to the task's listener as onRetry,
 * and does nothing when no listener is set.
 */
package com.mibetia.dict.c;

import android.content.DialogInterface;

final class UnzipRetryListener implements DialogInterface.OnClickListener {

    private final UnzipHandler handler;

    UnzipRetryListener(final UnzipHandler handler) {
        super();

        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (handler.task.listener != null) {
            handler.task.listener.onRetry();
        }
    }
}

package com.mibetia.dict.c;

import android.os.Handler;

/**
 * A task for unzipping a zip file in the system.
 *
 */
public final class UnzipTask extends Task {

    final Handler handler;

    String zipPath;

    public UnzipTask() {
        // Bound to the creating thread's looper; create the task on the thread that owns the
        // dialog.
        handler = new UnzipHandler(this);
    }

    @Override
    public void start() {
        // Each call starts a new daemon thread.
        final Thread unzipThread = new UnzipThread(this);
        unzipThread.setDaemon(true);
        unzipThread.start();
    }

    public void setZipPath(final String path) {
        zipPath = path;
    }
}

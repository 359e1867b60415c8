package com.mibetia.dict.c;

import android.os.Handler;

/**
 * A task that downloads a file to the needed location, using a fallback url
 * if the first download fails, and then removes the old database files.
 *
 */
public class DownloadTask extends Task {

    static final String TAG = DownloadTask.class.getName();
    final Handler handler;

    String url;
    String fallbackUrl;
    String path;
    
    /**
     * The handler binds to the looper of the constructing thread, so build the task on the thread
     * that owns the dialog.
     */
    public DownloadTask() {
        //initialize handler
        handler = new DownloadHandler(this);
    }

    /**
     * Each call starts a new thread. It is a daemon thread, so it does not keep the process alive.
     */
    @Override
    public final void start() {
        final Thread downloadThread = new DownloadThread(this);
        downloadThread.setPriority(Thread.NORM_PRIORITY);
        downloadThread.setDaemon(true);
        downloadThread.start();
    }
    
    /**
     * Set the url to download from.
     * 
     * @param url the url of the file
     */
    public final void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Set the fallback url in case of an error.
     * 
     * @param fallbackUrl the fallback url
     */
    public final void setFallbackUrl(final String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Set the location of the file.
     * 
     * @param path the path of the file
     */
    public final void setPath(final String path) {
        this.path = path;
    }
}

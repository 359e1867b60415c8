package com.mibetia.dict.c;

/**
 * Listener for when a download or unzipping task finished or failed.
 *
 */
public interface TaskListener {

    /**
     * Called after the task is finished.
     */
    void onFinished(Task task);

    /**
     * Called when a task failed and the user confirmed the error dialog.
     */
    void onRetry();
}

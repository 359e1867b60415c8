/*
 * Clears the DetailView's selection and asks for a redraw. Because postInvalidate is used, the
 * redraw request works from any thread.
 */
package com.mibetia.dict.detail;

final class PostInvalidateTask implements Runnable {
	final DelayedLoadTask task;

	PostInvalidateTask(DelayedLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		DetailView.clearSelection(task.detailView);
		task.detailView.postInvalidate();
	}
}

/*
 * Ends the copy highlight started by ClipboardCopier. It clears the view's press state and its
 * long-press runnable, then redraws the view without the highlight.
 */
package com.mibetia.dict.detail;

final class ResetHighlightTask implements Runnable {
	final ClipboardCopier copyTask;

	ResetHighlightTask(ClipboardCopier copyTask) {
		this.copyTask = copyTask;
	}

	@Override
	public final void run() {
		DetailView.clearPressState(copyTask.detailView);
		DetailView.clearLongPressRunnable(copyTask.detailView);
		copyTask.detailView.invalidate();
	}
}

/*
 * Hands a tapped word and its span index to the view's tap listener. After 100 ms it schedules a
 * PostInvalidateTask to clear the selection and redraw.
 */
package com.mibetia.dict.detail;

final class DelayedLoadTask implements Runnable {
	final DetailView detailView;
	final String word;
	final WordDrawInfo entry;

	DelayedLoadTask(DetailView detailView, String word, WordDrawInfo entry) {
		this.detailView = detailView;
		this.word = word;
		this.entry = entry;
	}

	@Override
	public final void run() {
		detailView.wordTapListener.onWordTapped(word, entry.spanIndex);
		detailView.postDelayed(new PostInvalidateTask(this), 100);
	}
}

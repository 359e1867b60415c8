/*
 * Copies the pressed word to the clipboard when a long press fires, then resets the highlight a
 * few seconds later. The code reads and writes the press state held by the DetailView. It sets the
 * state's copied and visible flags and redraws the view. After 3000 ms it posts a
 * ResetHighlightTask, which clears that state and the long-press runnable.
 */
package com.mibetia.dict.detail;

import android.widget.Toast;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.StaticContextApplication;

final class ClipboardCopier implements Runnable {
	final DetailView detailView;

	ClipboardCopier(DetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public final void run() {
                AppPreferences.getInstance();
		// Copying happens only for the store or paid flavours tested here, and only while a word
		// is still pressed. Otherwise the run does nothing.
		if ((AppPreferences.isAmazon() || AppPreferences.isPayed() || AppPreferences.isNook() || AppPreferences.isMobiroo()) && detailView.pressState != null) {
			// The word is trimmed at both ends before the dash check, so text like " -foo "
			// becomes "foo".
			String text = new String(detailView.pressState.item.text).trim();
			// A leading dash is dropped, with the spaces after it.
			if (text.startsWith("-"))
				text = text.substring(1).trim();

			HelperFactory.getHelper().setClipboardText(detailView.getContext(), text);
			Toast.makeText(StaticContextApplication.getContext(), "Word '" + text + "' has been copied to clipboard", Toast.LENGTH_SHORT).show();

			// Setting copied and clearing visible changes how the next draw shows the word. The
			// invalidate call then triggers that draw.
			detailView.pressState.copied = true;
			detailView.pressState.visible = false;
			detailView.invalidate();
			// The delay is 3000 ms, so the copied state stays on screen for about three seconds
			// before ResetHighlightTask clears it.
			detailView.postDelayed(new ResetHighlightTask(this), 3000);
		}
	}
}

/*
 * Puts the detail screen into speech mode on click. The speech button becomes selected and the
 * word-tap button deselected, the choice is saved to preferences, Speech mode is applied, and the
 * activity's flag is set.
 */
package com.mibetia.dict.detail;

import android.view.View;
import android.widget.ImageButton;

import com.mibetia.dict.AppPreferences;

final class SpeechModeListener implements View.OnClickListener
{
	SpeechModeListener(final DetailActivity activity,
			final ImageButton speechButton, final ImageButton wordTapButton, final AppPreferences settings)
	{
		this.activity = activity;
		this.speechButton = speechButton;
		this.wordTapButton = wordTapButton;
		this.settings = settings;
	}
	final DetailActivity activity;
	final ImageButton speechButton;
	final ImageButton wordTapButton;
	final AppPreferences settings;
	
	@Override
	public final void onClick(final View view)
	{
		// An already selected button makes the click a no-op, so the mode is not re-applied.
		if (!this.speechButton.isSelected())
		{
			this.speechButton.setSelected(true);
			this.wordTapButton.setSelected(false);
			
			settings.setSpeechModeOnDetail(true);
			DetailActivity.applyInteractionMode(this.activity, InteractionMode.Speech);
			this.activity.speechMode = true;
		}
	}
}

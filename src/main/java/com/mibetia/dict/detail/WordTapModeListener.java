/*
 * Puts the detail screen into word-tap mode on click. The word-tap button becomes selected and the
 * speech button deselected, speech mode is saved as off, WordTap mode is applied, and the
 * activity's flag is cleared.
 */
package com.mibetia.dict.detail;

import android.view.View;
import android.widget.ImageButton;

import com.mibetia.dict.AppPreferences;

final class WordTapModeListener implements View.OnClickListener
{
	WordTapModeListener(final DetailActivity activity,
			final ImageButton wordTapButton, final ImageButton speechButton, final AppPreferences settings)
	{
		this.activity = activity;
		this.wordTapButton = wordTapButton;
		this.speechButton = speechButton;
		this.settings = settings;
	}
			
	final DetailActivity activity;
	final ImageButton wordTapButton;
	final ImageButton speechButton;
	final AppPreferences settings;
	
	@Override
	public final void onClick(final View view)
	{
		// An already selected button makes the click a no-op, so the mode is not re-applied.
		if (!this.wordTapButton.isSelected())
		{
			this.wordTapButton.setSelected(true);
			this.speechButton.setSelected(false);
			
			settings.setSpeechModeOnDetail(false);
			DetailActivity.applyInteractionMode(this.activity, InteractionMode.WordTap);
			this.activity.speechMode = false;
		}
	}
}

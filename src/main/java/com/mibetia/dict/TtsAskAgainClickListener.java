/*
 * Dialog button that clears ttsAskAgain in preferences, so isTtsAskAgain returns false from then
 * on, and then dismisses the dialog.
 */
package com.mibetia.dict;

import android.content.DialogInterface;

final class TtsAskAgainClickListener implements DialogInterface.OnClickListener {

    final AppPreferences prefs;
    final TextToSpeechManager owner;

    TtsAskAgainClickListener(TextToSpeechManager owner, AppPreferences prefs) {
        super();
        this.owner = owner;
        this.prefs = prefs;
    }

    public final void onClick(DialogInterface dialog, int which) {

        this.prefs.disableTtsAskAgain();
        dialog.dismiss();
    }
}

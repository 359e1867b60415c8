/*
 * Dialog button handler that asks TextToSpeechManager to install voice data for its owner and then
 * dismisses the dialog.
 */
package com.mibetia.dict;

import android.content.DialogInterface;

final class SpeechEngineDismissListener implements DialogInterface.OnClickListener {

    final TextToSpeechManager owner;

    SpeechEngineDismissListener(TextToSpeechManager owner) {
        super();
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {

        TextToSpeechManager.installVoiceData(this.owner);
        dialog.dismiss();
    }
}

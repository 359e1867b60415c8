/*
 * Receives the text-to-speech engine's init result and stores success in the owner's
 * ttsInitialized flag. On failure the engine is dropped so later calls skip it; on success a
 * shutdown requested while init was pending is carried out now, since TtsManager.shutdown does
 * nothing before initialization.
 */
package com.mibetia.dict;

import android.speech.tts.TextToSpeech;
import android.util.Log;

final class TtsInitListener implements TextToSpeech.OnInitListener {

    final TtsManager ttsManager;
    final TextToSpeechManager owner;

    TtsInitListener(TtsManager ttsManager, TextToSpeechManager owner) {
        super();
        this.ttsManager = ttsManager;
        this.owner = owner;
    }

    public final void onInit(int status) {

        this.ttsManager.owner.ttsInitialized = (status == TextToSpeech.SUCCESS);
        if (!ttsManager.owner.ttsInitialized) {
            Log.d(TextToSpeechManager.TAG, "Unable to initialize texttospeech");
            this.ttsManager.tts = null;
            return;
        }

        if (this.ttsManager.owner.shutdownRequested) {
            Log.d(TextToSpeechManager.TAG, "Shutdown is called from onInit!");
            this.ttsManager.shutdown();
        }
    }
}

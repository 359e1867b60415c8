/*
 * Wraps one TextToSpeech engine for a TextToSpeechManager, whose ttsInitialized flag, set by
 * TtsInitListener, gates language queries and shutdown. The engine starts initializing in the
 * constructor; speak applies the locale and the stored speed and pitch before each utterance and
 * flushes queued speech. tts becomes null after a failed init or a shutdown, and every method
 * checks for that.
 */
package com.mibetia.dict;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

final class TtsManager {

    TextToSpeech tts;

    final TextToSpeechManager owner;

    public TtsManager(final TextToSpeechManager owner, Context context) {
        super();
        this.owner = owner;
        this.tts = new TextToSpeech(context, new TtsInitListener(this, owner));
    }

    public final boolean isLanguageSupported(Locale locale) {
        try {
            // LANG_AVAILABLE and the higher country or variant results all count as supported; any
            // error counts as unsupported.
            if (this.tts != null && this.owner.ttsInitialized && this.tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                return true;
            }
        } catch (Exception exc) {
            Log.e(TextToSpeechManager.TAG, "Error while querying language from tts", exc);
        }

        return false;
    }

    public final void speak(String word, Locale locale) {

        if (this.tts != null) {
            this.tts.setLanguage(locale);
            this.tts.setSpeechRate(AppPreferences.getInstance().getVoiceSpeed());
            this.tts.setPitch(AppPreferences.getInstance().getVoicePitch());
            this.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public final void stop() {
        try {
            if (this.tts != null) {
                this.tts.stop();
            }
        } catch (Exception exc) {
            Log.e(TextToSpeechManager.TAG, "Error while stopping speaker!", exc);
        }
    }

    public final void shutdown() {
        try {
            Log.d(TextToSpeechManager.TAG, "Shutdown is called!");
            // Before init has finished nothing is stopped here; TtsInitListener repeats the call
            // when shutdownRequested is set.
            if (this.tts != null && this.owner.ttsInitialized) {
                this.tts.stop();
                this.tts.shutdown();
                this.owner.ttsInitialized = false;
                this.tts = null;
            }
        } catch (Exception exc) {
            Log.e(TextToSpeechManager.TAG, "Error while trying to shut down speaker", exc);
        }
    }
}

/*
 * Holds one lazily built instance over the application context, which wraps a TtsManager and turns
 * a side number into a Locale from the lang0 or lang1 string before each speak or support check. A
 * failed support check may post a one-time offer to install voice data, shown on the current
 * activity from StaticContextApplication. installVoiceData launches the engine's installer.
 */
package com.mibetia.dict;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.mibetia.dict.engslo.free.R;

import java.util.Locale;

/**
 * Speaks words in the language of their dictionary side: 0 is lang0, 1 is lang1. When a side has
 * no voice, it offers once to install voice data, until the user asks it not to.
 */
public final class TextToSpeechManager {

    static final String TAG = TextToSpeechManager.class.getName();
    private static TextToSpeechManager instance;

    /**
     * The voice-data offer is made only once this is true.
     */
    volatile boolean ttsInitialized;
    volatile boolean shutdownRequested;
    private final TtsManager ttsManager;
    private boolean engineOffered;

    private TextToSpeechManager(Context context) {
        ttsManager = new TtsManager(this, context);
    }

    public static synchronized TextToSpeechManager getInstance() {
        // The application context keeps this long-lived instance from holding on to any activity.
        if (instance == null) {
            instance = new TextToSpeechManager(StaticContextApplication.getContext());
        }
        return instance;
    }

    /** Opens the engine's voice data installer */
    static void installVoiceData(TextToSpeechManager owner) {
        try {
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            // Started from the application context, so the intent needs NEW_TASK; when no engine
            // takes it, the failure is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StaticContextApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No speech engine to install voice data", e);
        }
    }

    private static Locale localeFor(int side) {
        // The resource text is used as the language code: side 0 reads lang0, and any other side
        // reads lang1.
        return new Locale(StaticContextApplication.getContext().getString(side == 0 ? R.string.lang0 : R.string.lang1));
    }

    public boolean isLanguageSupported(int side) {
        boolean supported = ttsManager.isLanguageSupported(localeFor(side));
        // The offer is made at most once per instance, only after the engine is up and only while
        // the preference still asks; an unsupported language returns false either way.
        if (!supported && ttsInitialized && !engineOffered && AppPreferences.getInstance().isTtsAskAgain()) {
            engineOffered = true;
            // Posted to the calling thread's looper, so the dialog comes after this check returns;
            // that thread must have a looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    offerVoiceData();
                }
            });
        }
        return supported;
    }

    public boolean isLanguageAvailable(int side) {
        return isLanguageSupported(side);
    }

    private void offerVoiceData() {
        // Built on the started activity when there is one, and otherwise on the application
        // context.
        new AlertDialog.Builder(StaticContextApplication.getActivityContext())
                .setTitle(R.string.tts_install_title)
                .setMessage(R.string.tts_install_text)
                .setPositiveButton(R.string.tts_install, new SpeechEngineDismissListener(this))
                .setNegativeButton(R.string.tts_dont_ask, new TtsAskAgainClickListener(this, AppPreferences.getInstance()))
                .create().show();
    }

    public void speak(String text, int side) {
        ttsManager.speak(text, localeFor(side));
    }

    public void stop() {
        ttsManager.stop();
    }
}

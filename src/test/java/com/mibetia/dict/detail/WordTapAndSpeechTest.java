/*
 * Drives the main screen and a detail screen under Robolectric to check three things in the free
 * build: tapping a word is refused, a long press copies nothing, and once the speaker button turns
 * speech mode on, a tap on a Slovenian translation speaks it while a tap on the English headword
 * reports the missing voice. The order matters. The speech engine must report itself ready, with
 * only a Slovenian voice, before the detail opens, so that the "No voice installed" dialog
 * appears; that dialog is kept for its negative button at the very end.
 */
package com.mibetia.dict.detail;

import static com.mibetia.dict.Dictionaries.openDetail;
import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static com.mibetia.dict.detail.DetailScreenTest.button;
import static com.mibetia.dict.detail.DetailScreenTest.lastDialogTitle;
import static com.mibetia.dict.detail.DetailScreenTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.ReferenceActivity;
import com.mibetia.dict.engslo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordTapAndSpeechTest {

    @Test
    public void tapAndLongPressAreRefusedInTheFreeBuildAndSpeechModeSpeaks() throws Exception {
        ReferenceActivity main = startMainScreen();
        // the device's part: the speech engine that the main screen started reports that it is ready, with a Slovenian voice
        ShadowTextToSpeech.addLanguageAvailability(new Locale("sl"));
        // 0 is TextToSpeech.SUCCESS, so the screen sees an engine that started normally.
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);
        DetailActivity detail = openDetail(main, "house").get();
        // with no English voice the engine dialog offers one
        waitFor(() -> "No voice installed".equals(lastDialogTitle()));
        // Held now because later dialogs replace the latest one; its negative button is clicked
        // only at the end.
        AlertDialog engine = ShadowAlertDialog.getLatestAlertDialog();
        DetailView view = detail.getCurrentDetailView();
        // The taps below aim at the view's spans, so they wait until the view has them.
        waitFor(() -> view.getSpans() != null);

        tap(view, " - hiša");
        waitFor(() -> "Not Available!".equals(lastDialogTitle()));
        // Without the reset, the wait for "Not Available!" further down would match this dialog
        // instead of a new one.
        ShadowAlertDialog.reset();

        // a long press copies nothing in the free build
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getPaddingLeft() + 12, view.getPaddingTop() + 2, 0));
        // Two seconds is longer than the long-press timeout, so the long press has had its chance
        // to fire before the clipboard is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // No ACTION_UP was sent, so the pending long press is cancelled by hand before the next
        // taps.
        view.cancelPendingLongPress();

        assertTrue(button(detail, R.id.speakerButton).isEnabled());
        button(detail, R.id.speakerButton).performClick();
        assertTrue(AppPreferences.getInstance().isSpeechModeOnDetail());
        tap(view, " - hiša");
        // The tap hit " - hiša", but only the word itself is spoken.
        waitFor(() -> "hiša".equals(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

        tap(view, "house");
        waitFor(() -> "Not Available!".equals(lastDialogTitle()));
        // The headword is English and no English voice exists, so speech mode answers with this
        // message instead of speaking.
        assertTrue(Dictionaries.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Voice for English"));
        engine.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The preference may be written after the click returns, so the test waits for it.
        waitFor(() -> !AppPreferences.getInstance().isTtsAskAgain());
    }
}

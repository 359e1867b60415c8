/*
 * Walks the free build's banner and nag dialog on a main screen with the dictionary installed. The
 * house banner shows first; ten seconds of looper time later the label reads Advertisement and the
 * banner reports ready. A tap on its first child opens the full version's store page.
 */
package com.mibetia.dict;

import static com.mibetia.dict.Dictionaries.startMainScreen;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.mibetia.dict.engslo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FreeBuildBannerTest {

    @Test
    public void bannerTakesTurnsAndOpensTheStorePageAndTheTenthCountOffersTheFullVersion() throws Exception {
        ReferenceActivity activity = startMainScreen();
        DetailScreen banner = activity.detailPanel;
        assertEquals(activity.getString(R.string.house_banner), banner.getStatusLabel());

        // Advances the main looper's clock by ten seconds without real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Advertisement", banner.getStatusLabel());
        assertTrue(banner.isReady());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        banner.view.getChildAt(0).performClick();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.mibetia.dict.engslo", store.getDataString());

        // Starting at 8, the first call only raises the counter to 9; the second reaches the tenth
        // count, shows the offer and resets the counter to 0.
        AppPreferences.getInstance().setFreePopupCounter(8);
        activity.showLowRateDialogIfNecessary();
        assertEquals(9, AppPreferences.getInstance().getFreePopupCounter());
        activity.showLowRateDialogIfNecessary();
        waitFor(() -> Dictionaries.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("You are using the free version"));
        assertEquals(0, AppPreferences.getInstance().getFreePopupCounter());

        // The offer's positive button must open the same store page as the banner.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(store.getDataString(), Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

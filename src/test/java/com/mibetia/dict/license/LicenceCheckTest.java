/*
 * Shows that starting the main screen leaves LicenseVerifier's static instance null, so no licence
 * check runs in the free build. It then builds a verifier through its private Activity constructor
 * by reflection, the way a paid build would. The server always refuses, so the test checks that
 * the no-licence dialog appears and that its negative button finishes the activity.
 */
package com.mibetia.dict.license;

import static com.mibetia.dict.Dictionaries.message;
import static com.mibetia.dict.Dictionaries.waitFor;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import com.mibetia.dict.Dictionaries;
import com.mibetia.dict.ReferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void offInTheFreeBuildAndARefusalOffersToBuyOrExit() throws Exception {
        Dictionaries.install();
        Activity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        Field instance = LicenseVerifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field reads null from a null target, which shows that no verifier was created
        // during start-up.
        assertNull(instance.get(null));

        // the check a paid build runs, against the licence server stand-in
        Constructor<LicenseVerifier> paid = LicenseVerifier.class.getDeclaredConstructor(Activity.class);
        paid.setAccessible(true);
        // The new instance is not kept: the constructor alone starts the check, and the test then
        // waits for its dialog.
        paid.newInstance(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("This copy has no valid licence"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity finishes on a later step, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> activity.isFinishing());
    }
}

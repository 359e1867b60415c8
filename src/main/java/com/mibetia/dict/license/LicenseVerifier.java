/*
 * Runs a license check for the paid build and keeps one active checker in a static instance. start
 * always stops any earlier checker first. It then creates a verifier only when the build is paid,
 * is not one of the store flavours, is not debuggable and is not the Bb build. Creating the
 * verifier starts the check at once, and its result goes to LicenseCallback.
 */
package com.mibetia.dict.license;

import android.app.Activity;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.mibetia.dict.license.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.mibetia.dict.AppPreferences;
import com.mibetia.dict.engslo.free.R;

public final class LicenseVerifier {

    // Placeholder salt, replace with 20 random bytes
    private static final byte[] salt = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static LicenseVerifier instance;
    private LicenseCheckerCallback callback;
    /**
     * Package-private so the callback and dialog listeners can finish this activity or start
     * activities from it.
     */
    Activity activity;
    private LicenseChecker checker;

    /**
     * Synchronized with stop, so starting and stopping can't interleave on the static instance.
     */
    public static final synchronized void start(Activity parent) {
        stop();
        AppPreferences.getInstance();
        if (!AppPreferences.isNook() && !AppPreferences.isAmazon() && !AppPreferences.isMobiroo() && AppPreferences.isPayed() && !AppPreferences.isDebuggable() && !AppPreferences.isBbBuild()) {
            instance = new LicenseVerifier(parent);
        }
    }

    public static final synchronized void stop() {
        if (instance != null) {
            // onDestroy lets the checker release its resources before the reference is dropped.
            instance.checker.onDestroy();
            instance = null;
        }
    }

    private LicenseVerifier(Activity parent) {
        activity = parent;
        // The device id joins the secure android_id with the current nanoTime, so it differs on
        // every construction.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id") + String.valueOf(System.nanoTime());
        callback = new LicenseCallback(this);
        checker = new LicenseChecker(activity.getApplicationContext(), new ServerManagedPolicy(activity.getApplicationContext(), new AESObfuscator(salt, activity.getResources().getString(R.string.fullVersionPackage), deviceId)), "BASE64_PUBLIC_KEY_PLACEHOLDER");
        checker.checkAccess(callback);
    }
}

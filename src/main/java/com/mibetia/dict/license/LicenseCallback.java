/*
 * Receives the license check result. Only a denial acts: it posts the buy prompt to the UI thread.
 */
package com.mibetia.dict.license;

import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCallback implements LicenseCheckerCallback {

    final LicenseVerifier owner;

    LicenseCallback(LicenseVerifier owner) {
        this.owner = owner;
    }

    /**
     * Each result is ignored once the activity is finishing, so no dialog opens on an activity
     * that is closing.
     */
    @Override
    public final void allow() {
        if (!owner.activity.isFinishing()) {
            Log.i(getClass().getName(), "Allow");
        }
    }

    @Override
    public final void dontAllow() {
        if (!owner.activity.isFinishing()) {
            Log.i(getClass().getName(), "DontAllow");
            owner.activity.runOnUiThread(new BuyPromptTask(owner));
        }
    }

    @Override
    public final void applicationError(ApplicationErrorCode errorCode) {
        Log.d(getClass().getName(), errorCode.name());
        if (!owner.activity.isFinishing()) {
            Log.i(getClass().getName(), "Error");
        }
    }
}

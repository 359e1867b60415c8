/*
 * When the cached policy already allows access, allow is called at once on the caller's thread,
 * with no network use. Otherwise a new thread makes the blocking server call, hands the response
 * to the policy and then asks the policy again. onDestroy only sets a volatile flag, which the
 * thread reads after the server call.
 */
package com.mibetia.dict.license;

import android.content.Context;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicenseServer;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * Asks the policy first and the licence server when the policy does not allow; the answer reaches
 * the callback from a background thread.
 */
public final class LicenseChecker {

    private final Context context;
    private final ServerManagedPolicy policy;
    private final String publicKey;
    private volatile boolean destroyed;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        if (policy.allowAccess()) {
            callback.allow();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                policy.processServerResponse(LicenseServer.checkLicense(context.getPackageName(), publicKey));
                // A destroy during the server call suppresses both callbacks, though the response
                // has already reached the policy; a destroy after this check does not.
                if (destroyed) {
                    return;
                }
                if (policy.allowAccess()) {
                    callback.allow();
                } else {
                    callback.dontAllow();
                }
            }
        }.start();
    }

    public void onDestroy() {
        destroyed = true;
    }
}

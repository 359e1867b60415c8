package com.mibetia.dict.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;

/**
 * Connectivity and the intents that lead to the full version.
 */
public final class IntentFactory {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) StaticContextApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline instead of throwing.
        return info != null && info.isConnected();
    }

    /**
     * The store page of the full version, as the buy buttons open it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getString(R.string.fullVersionPackage)));
    }

    /**
     * The full version's store page, where a refused copy is sent before it is uninstalled.
     */
    public static Intent createFullVersionIntent(Context context) {
        // Delegates, so the two intents always match.
        return createIntent(context);
    }
}

package com.android.vending.licensing;

/**
 * STAND-IN for the store's licence server, which can't be reached here: it always refuses.
 */
public final class LicenseServer {

    public static int checkLicense(String packageName, String publicKey) {
        return ServerManagedPolicy.NOT_LICENSED;
    }
}

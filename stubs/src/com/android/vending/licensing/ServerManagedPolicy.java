package com.android.vending.licensing;

import android.content.Context;

/**
 * STAND-IN for the licensing library's policy, which is not served under this package: access is
 * allowed only after the server's last answer was LICENSED, and none is stored between runs.
 */
public class ServerManagedPolicy {

    public static final int LICENSED = 0x0;
    public static final int NOT_LICENSED = 0x1;

    private int lastResponse = NOT_LICENSED;

    /**
     * Ignores both arguments; the library's policy keeps its state through them.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    public synchronized void processServerResponse(int response) {
        lastResponse = response;
    }

    public synchronized boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}

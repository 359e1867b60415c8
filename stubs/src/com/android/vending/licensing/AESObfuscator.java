package com.android.vending.licensing;

/**
 * STAND-IN for the licensing library's obfuscator, which is not served under this package. It
 * keeps its inputs; the policy stand-in stores nothing that needs obfuscating.
 */
public class AESObfuscator {

    final byte[] salt;
    final String packageName;
    final String deviceId;

    /**
     * Stores its arguments only; the library's class encrypts values with AES.
     */
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}

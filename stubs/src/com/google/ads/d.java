package com.google.ads;

/**
 * STAND-IN for the ads SDK's ad listener, which is not served.
 */
public interface d {

    void onReceiveAd();
}

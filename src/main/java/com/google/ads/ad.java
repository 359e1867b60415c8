/*
 * Runs one request on its owner through requestImpl with the stored request and callback, then
 * calls interstitialInProgress while holding the owner's e lock.
 */
package com.google.ads;

final class ad implements Runnable {
    final ac c;
    final z a;
    final d b;
    
    ad(ac aOwner, z aRequest, d aCallback)
    {
        c = aOwner;
        a = aRequest;
        b = aCallback;
    }
    
    @Override
    public final void run()
    {
        c.requestImpl(a, b);
        
        synchronized (c.e) {
            c.interstitialInProgress();
        }
    }
}

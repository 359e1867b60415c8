/*
 * Rotates the detail screen's banner, then reposts itself on the screen's handler every 10 seconds
 * until the callback is removed.
 */
package com.mibetia.dict;

final class PeriodicRefreshTask implements Runnable {

    final DetailScreen owner;

    PeriodicRefreshTask(DetailScreen owner) {
        super();
        this.owner = owner;
    }

    public final void run() {

        DetailScreen.rotateBanner(this.owner);
        this.owner.handler.postDelayed(this, 10000L);
    }
}

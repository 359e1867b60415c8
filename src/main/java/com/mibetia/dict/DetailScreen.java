/*
 * Builds a frame holding both a house banner and the ads view, and refresh shows one of them
 * according to the current BannerSource. AdHandlerActivity adds the frame under the screen and
 * calls start and stop with the screen's life. start queues PeriodicRefreshTask on the handler,
 * and rotateBanner flips the source and refreshes. isReady and getStatusLabel report on whichever
 * view shows.
 */
package com.mibetia.dict;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.ac;
import com.google.ads.d;
import com.google.ads.z;
import com.mibetia.dict.engslo.free.R;

/**
 * The free build's banner. It takes turns between the ads view and the house banner, which opens
 * the full version's store page; PeriodicRefreshTask turns it every 10 seconds.
 */
final class DetailScreen implements d {

    final AdHandlerActivity activity;
    /**
     * Built on the thread that constructs the screen, so the queued refresh task runs on that
     * thread's looper.
     */
    final Handler handler = new Handler();
    final FrameLayout view;
    private final ac ads;
    private final TextView houseBanner;
    private final PeriodicRefreshTask refreshTask = new PeriodicRefreshTask(this);
    private BannerSource source = BannerSource.MIBETIA;
    /**
     * Set by onReceiveAd and cleared by each refresh, so it tells whether an ad has come since the
     * last switch.
     */
    private boolean adReceived;

    DetailScreen(AdHandlerActivity activity) {
        this.activity = activity;
        this.view = new FrameLayout(activity);
        this.ads = new ac(activity);

        houseBanner = new TextView(activity);
        houseBanner.setText(R.string.house_banner);
        houseBanner.setTextColor(Color.WHITE);
        houseBanner.setBackgroundColor(0xFFF57C00);
        houseBanner.setGravity(Gravity.CENTER);
        houseBanner.setPadding(8, 16, 8, 16);
        houseBanner.setOnClickListener(new StartActivityClickListener(this));

        view.addView(houseBanner);
        view.addView(ads.getView());
        // The source starts as MIBETIA, so this first refresh shows the house banner and requests
        // no ad.
        refresh();
    }

    /** Shows the other banner source */
    static void rotateBanner(DetailScreen screen) {
        screen.source = screen.source == BannerSource.ADV ? BannerSource.MIBETIA : BannerSource.ADV;
        screen.refresh();
    }

    /** Shows the current source; the ads view asks the ads SDK for a new ad first */
    final void refresh() {
        adReceived = false;
        if (source == BannerSource.ADV) {
            ads.loadAd(new z(), this);
        }
        houseBanner.setVisibility(source == BannerSource.MIBETIA ? View.VISIBLE : View.GONE);
        ads.getView().setVisibility(source == BannerSource.ADV ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceiveAd() {
        adReceived = true;
    }

    final void start() {
        // Clearing first keeps a second start, such as two resumes in a row, from queuing the task
        // twice.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 10000L);
    }

    final void stop() {
        handler.removeCallbacks(refreshTask);
    }

    /** Whether the banner shows something: the house banner, or an ad that has arrived */
    final boolean isReady() {
        return source == BannerSource.MIBETIA || adReceived;
    }

    /** The text of the banner that shows */
    final String getStatusLabel() {
        return source == BannerSource.MIBETIA ? houseBanner.getText().toString() : ads.getView().getText().toString();
    }
}

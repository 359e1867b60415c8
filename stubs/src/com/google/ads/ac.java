package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for the ads SDK's ad controller, which is not served: it fetches nothing and shows a
 * plain placeholder view; a request is answered at once.
 */
public final class ac {

    final Object e = new Object();
    private final TextView view;

    public ac(Context context) {
        view = new TextView(context);
        view.setText("Advertisement");
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
    }

    public TextView getView() {
        return view;
    }

    public void loadAd(z request, d callback) {
        new ad(this, request, callback).run();
    }

    void requestImpl(z request, d callback) {
        callback.onReceiveAd();
    }

    void interstitialInProgress() {
    }
}

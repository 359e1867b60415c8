/*
 * Wraps each screen's layout in a vertical column with the free build's banner beneath it, runs
 * that banner only while the screen is in front, and counts calls toward offering the full
 * version. setContentView builds the DetailScreen, and onResume and onPause start and stop it.
 * Subclasses override showFreePopup to supply the offer that resets the count.
 */
package com.mibetia.dict;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the app's screens: in the free build a banner sits below each screen's layout, and
 * every so often the full version is offered.
 */
public class AdHandlerActivity extends SherlockActivity {

    /** The free build's banner; in builds with rights it is neither shown nor started */
    DetailScreen detailPanel;

    /**
     * True when any of the four store or payment flags in AppPreferences is set; every banner and
     * offer decision below calls it again, so it is read fresh each time.
     */
    static boolean hasRights() {
        return AppPreferences.isAmazon() || AppPreferences.isPayed() || AppPreferences.isNook() || AppPreferences.isMobiroo();
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = getLayoutInflater().inflate(layoutResID, null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the screen's own layout take all the height the banner
        // leaves free.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The banner object is built even in builds with rights, so detailPanel is set for every
        // screen that called setContentView; only its view stays out of the layout.
        detailPanel = new DetailScreen(this);
        if (!hasRights()) {
            root.addView(detailPanel.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        super.setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailPanel != null && !hasRights()) {
            detailPanel.start();
        }
    }

    @Override
    protected void onPause() {
        if (detailPanel != null) {
            detailPanel.stop();
        }
        super.onPause();
    }

    public final void refreshAd() {
        if (detailPanel != null) {
            detailPanel.refresh();
        }
    }

    /**
     * Free build only: counts the calls and offers the full version at every tenth, on a screen
     * that offers it; otherwise the count waits for one.
     */
    public final void showLowRateDialogIfNecessary() {
        if (!hasRights()) {
            AppPreferences prefs = AppPreferences.getInstance();
            int counter = prefs.getFreePopupCounter() + 1;
            // Example: a stored 9 becomes 10 and the offer is tried; on a screen that shows none
            // the count goes on to 11, 12 and so on, and the next call on a screen that shows one
            // resets it to 0.
            if (counter >= 10 && showFreePopup()) {
                counter = 0;
            }
            prefs.setFreePopupCounter(counter);
        }
    }

    /**
     * Shows the offer of the full version; false when this screen shows none.
     */
    boolean showFreePopup() {
        return false;
    }
}

/*
 * Builds ReferenceActivity with the download host pointed at this machine and lets it run. It then
 * walks the decor view of the activity, and of every dialog still showing, to print their texts,
 * and draws the activity's decor view into an ARGB bitmap to write as a PNG.
 */
package com.mibetia.dict;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, runs it a few seconds, prints the texts on screen and in
 * open dialogs, and saves the window as target/screen.png. Not part of the test run: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so any download it starts is addressed to this
        // machine.
        AppPreferences.getInstance().getPreferences().edit().putString("downloadHost", "127.0.0.1").commit();
        Activity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        // Thirty rounds of a 100 ms sleep and 100 ms of looper time give background work and
        // posted messages about three seconds.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView());
        // Every shown dialog is listed, including those since dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The decor view must already have a laid-out width and height, since createBitmap throws
        // on zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png ==");
    }

    static void print(View view) {
        // A depth-first walk prints each shown, non-empty TextView; newlines become spaces so each
        // label stays on one output line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

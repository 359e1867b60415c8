/*
 * Keeps the Application in a static field at creation and tracks the last started activity, which
 * ReferenceActivity reports from onCreate, onStart and onStop. getContext and getApplication rely
 * on onCreate having run, and getActivityContext prefers the tracked activity.
 */
package com.mibetia.dict;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application object. It hands out the application context to code that has none, and the
 * activity that was started last to code that must build dialogs on it.
 */
public class StaticContextApplication extends Application {

    private static StaticContextApplication instance;
    private static Activity activity;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything that call sets off can already reach getContext.
        instance = this;
        // The manifest's theme, so that theme attributes resolve on this context too
        setTheme(getApplicationInfo().theme);
        super.onCreate();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static StaticContextApplication getApplication() {
        return instance;
    }

    /**
     * Null before the application is created.
     */
    public static Context getContextOrNull() {
        // Returns the application object itself rather than getApplicationContext, and null until
        // onCreate has run.
        return instance;
    }

    /**
     * The started activity, or the application when none is started.
     */
    public static Context getActivityContext() {
        return activity != null ? activity : getContext();
    }

    public static void activityStarted(Activity started) {
        activity = started;
    }

    /**
     * Only the activity that is current is forgotten, so a later start is kept.
     */
    public static void activityStopped(Activity stopped) {
        // Example: A starts, B starts, then A stops; A is not current, so B stays.
        if (activity == stopped) {
            activity = null;
        }
    }
}

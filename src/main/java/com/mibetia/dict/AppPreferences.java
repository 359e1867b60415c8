/*
 * Keeps the app's settings in one private shared-preferences store and exposes typed getters and
 * setters over fixed keys, each setter opening an editor and committing at once. The store name is
 * built from the two language strings, and the single instance is created eagerly at class load
 * from StaticContextApplication's context, which must already exist. Theme name and frame drawable
 * are chosen by the scheme colour index, and the word colour index picks a suffix from colorNames.
 * The static build flags read boolean resources, not stored settings.
 */
package com.mibetia.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mibetia.dict.engslo.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPreferences {

    /**
     * Not final: the constructor appends both capitalized language names, so with language strings
     * "eng" and "slo" the store becomes "MibeTiaDictDatasEngSlo"; having one instance keeps it
     * from being appended twice.
     */
    public static String dbPrefsName = "MibeTiaDictDatas";
    private static final String logTag = AppPreferences.class.getName();
    /**
     * Built during class initialization before themeNames and colorNames are assigned, so the
     * constructor must not use those arrays.
     */
    private static AppPreferences instance = new AppPreferences(StaticContextApplication.getContext());
    /**
     * Indexed by the scheme colour index: 0 selects the dark theme, 1 the light one.
     */
    private static String[] themeNames = {"Theme.Dark", "Theme.Light"};
    /**
     * Suffixes indexed by the word colour index; index 1 and the last index add nothing, and the
     * last index is the default.
     */
    private static String[] colorNames = {".Blue", "", ".Green", ".Red", ".Pink", ""};
    private Drawable[] backgroundDrawables = {Resources.getSystem().getDrawable(android.R.drawable.screen_background_dark), Resources.getSystem().getDrawable(android.R.drawable.screen_background_light)};
    private Drawable[] frameDrawables;
    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        dbPrefsName += capitalize(context.getString(R.string.lang0)) + capitalize(context.getString(R.string.lang1));
        this.prefs = context.getSharedPreferences(dbPrefsName, Context.MODE_PRIVATE);
        // Black frame first, so frame index 0 goes with the dark scheme, as in themeNames.
        this.frameDrawables = new Drawable[]{context.getResources().getDrawable(R.drawable.widget_frame_black), context.getResources().getDrawable(R.drawable.widget_frame)};
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Upper-cases only the first character, e.g. "slo" gives "Slo"; an empty string makes
     * substring throw.
     */
    private static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
    }

    public final int getActualLang() {
        return this.prefs.getInt("actualLang", 0);
    }

    public final int getFirstVisiblePos(int lang) {

        int result = this.prefs.getInt("firstVisiblePosForLang" + lang, 0);

        return result;
    }

    public final void setFirstVisiblePos(int lang, int position) {

        Editor editor = this.prefs.edit();

        editor.putInt("firstVisiblePosForLang" + lang, position);
        editor.commit();
    }

    public final Drawable getFrameDrawable() {
        // Indexed by the scheme colour index, which is expected to be 0 or 1 to match the two
        // frames.
        return this.frameDrawables[getSchemeColorIndex()];
    }

    /**
     * Read as a string first, as list settings store it, so "1" gives 1; if the key was saved as
     * an int, getString throws and getInt is tried, and if both fail the result stays 0.
     */
    public final int getSchemeColorIndex() {
        int result = 0;

        try {
            String schemeColorStr = this.prefs.getString("schemeColorIndex", "0");

            result = Integer.parseInt(schemeColorStr);
        } catch (Exception exc) {
            try {
                Log.e(logTag, "Error while reading string: FILTER_SCHEME_COLOR", exc);

                result = this.prefs.getInt("schemeColorIndex", 0);
            } catch (Exception intExc) {
                Log.e(logTag, "Error while reading integer: FILTER_SCHEME_COLOR", intExc);
            }
        }

        return result;
    }

    /**
     * Same string-then-int reading as the scheme index, with the last colorNames index, 5, as
     * default.
     */
    private int getWordColorIndex() {
        int result = colorNames.length - 1;

        try {
            String wordColorStr = this.prefs.getString("wordColorIndex", String.valueOf(colorNames.length - 1));

            result = Integer.parseInt(wordColorStr);
        } catch (Exception exc) {
            Log.e(logTag, "Error while reading string: FILTER_WORD_COLOR", exc);
            try {
                result = this.prefs.getInt("wordColorIndex", colorNames.length - 1);
            } catch (Exception intExc) {
                Log.e(logTag, "Error while reading integer: FILTER_WORD_COLOR", intExc);
            }
        }

        // On the dark scheme, word colour 1 is replaced by the default last index and written back
        // as a string, so the change persists and later reads parse it directly.
        if ((result == 1) && (getSchemeColorIndex() == 0)) {
            result = colorNames.length - 1;

            Editor editor = this.prefs.edit();


            editor.putString("wordColorIndex", String.valueOf((result >= 0) && (result < colorNames.length) ? result : 0));
            editor.commit();
        }

        return result;
    }

    public final float getVoiceSpeed() {
        // The stored integer is divided by 5, so the default 5 gives rate 1.0 and 10 gives 2.0;
        // pitch below uses the same scale.
        return this.prefs.getInt("voiceSpeed", 5) / 5.0F;
    }

    public final float getVoicePitch() {
        return this.prefs.getInt("voicePitch", 5) / 5.0F;
    }

    public final boolean isTtsAskAgain() {
        return this.prefs.getBoolean("ttsAskAgain", true);
    }

    public final void disableTtsAskAgain() {
        Editor editor = this.prefs.edit();
        editor.putBoolean("ttsAskAgain", false);
        editor.commit();
    }

    public final int getFreePopupCounter() {
        return this.prefs.getInt("freePopupCounter", 0);
    }

    public final void setFreePopupCounter(int value) {
        Editor editor = this.prefs.edit();
        editor.putInt("freePopupCounter", value);
        editor.commit();
    }

    public final String getThemeName() {
        // E.g. scheme 0 with word colour 2 gives "Theme.Dark.Green", scheme 1 with the default
        // gives "Theme.Light"; the call can also rewrite wordColorIndex through getWordColorIndex.
        return themeNames[getSchemeColorIndex()] + colorNames[getWordColorIndex()];
    }

    public final SharedPreferences getPreferences() {
        return this.prefs;
    }

    /**
     * These flags come from boolean resources, so each build fixes them and no stored setting can
     * change them.
     */
    public static boolean isPayed() {
        return StaticContextApplication.getContext().getResources().getBoolean(R.bool.payed);
    }

    public static boolean isAmazon() {
        return StaticContextApplication.getContext().getResources().getBoolean(R.bool.amazon);
    }

    public static boolean isNook() {
        return StaticContextApplication.getContext().getResources().getBoolean(R.bool.nook);
    }

    public static boolean isMobiroo() {
        return StaticContextApplication.getContext().getResources().getBoolean(R.bool.mobiroo);
    }

    public static boolean isBbBuild() {
        return StaticContextApplication.getContext().getResources().getBoolean(R.bool.bb);
    }

    public final boolean isSpeechModeOnDetail() {
        return this.prefs.getBoolean("speechModeOnDetail", false);
    }

    public final void setSpeechModeOnDetail(boolean enabled) {

        Editor editor = this.prefs.edit();
        editor.putBoolean("speechModeOnDetail", enabled);
        editor.commit();
    }

    public final int getZoomModeOnDetail() {

        int result = this.prefs.getInt("zoomModeOnDetail", 0);

        return result;
    }

    public final void setZoomModeOnDetail(int mode) {

        Editor editor = this.prefs.edit();
        editor.putInt("zoomModeOnDetail", mode);
        editor.commit();
    }

    public final int getLastUsedTab() {
        return this.prefs.getInt("lastusedTab", 0);
    }

    public final void setLastUsedTab(int tab) {

        Editor editor = this.prefs.edit();
        editor.putInt("lastusedTab", tab);
        editor.commit();
    }


    /**
     * True for exactly the two keys that getThemeName depends on.
     */
    public static boolean isColorKey(String key) {
        return (key.equals("schemeColorIndex")) || (key.equals("wordColorIndex"));
    }

    /**
     * Parses the db_last resource with a pattern whose Z expects a zone such as +0000; any parse
     * or resource error is logged and yields false, so no newer database is reported.
     */
    public final boolean isDbNewerThan(Date inputDate) {
        boolean result;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            Date embeddedDate = dateFormat.parse(StaticContextApplication.getContext().getResources().getString(R.string.db_last));
            result = embeddedDate.after(inputDate);
        } catch (Exception exc) {
            Log.e(getClass().getName(), exc.getMessage());
            result = false;
        }

        return result;
    }

    public static boolean isDebuggable() {
        boolean result = false;
        try {

            Context context = StaticContextApplication.getContext();
            // Non-zero when the FLAG_DEBUGGABLE bit is set in the package's flags; an unknown
            // package name leaves false.
            result = 0 != (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (PackageManager.NameNotFoundException exc) {
        }

        return result;
    }

    /**
     * The key is the class's full name followed by the index, e.g. index 3 for class pkg.Foo reads
     * key "pkg.Foo3".
     */
    public final boolean getBooleanFor(Class clazz, int index, boolean defaultValue) {

        return this.prefs.getBoolean(clazz.getName() + index, defaultValue);
    }

    public final void putBooleanFor(Class clazz, int index, boolean value) {

        Editor editor = this.prefs.edit();
        editor.putBoolean(clazz.getName() + index, value);
        editor.commit();
    }

    public final boolean hasConfiguredSources() {
        return this.prefs.getBoolean("hasConfiguredDataSources", false);
    }

    public final void markSourcesConfigured() {

        Editor editor = this.prefs.edit();
        editor.putBoolean("hasConfiguredDataSources", true);
        editor.commit();
    }

    public final boolean isSearchOptionOutdated() {
        // A missing value reads as -1, below any non-negative resource code, so this stays true
        // until updateSearchOptionVersion stores the current code.
        return this.prefs.getInt("newSearchOptionVersion", -1) < StaticContextApplication.getContext().getResources().getInteger(R.integer.new_search_option_version_code);
    }

    public final void updateSearchOptionVersion() {

        Editor editor = this.prefs.edit();
        editor.putInt("newSearchOptionVersion", StaticContextApplication.getContext().getResources().getInteger(R.integer.new_search_option_version_code));
        editor.commit();
    }

    public final boolean isFilterImportChecked() {
        return prefs.getBoolean("filterImportChecked", false);
    }

    public final void markFilterImported() {
        Editor editor = this.prefs.edit();
        editor.putBoolean("filterImportChecked", true);
        editor.commit();
    }

    public final void setTabsEnabled(boolean enabled) {

        Editor editor = this.prefs.edit();
        editor.putBoolean("enableTabs", enabled);
        editor.commit();
    }

    public final boolean areTabsEnabled() {

        // Tabs count as enabled when the key was never set.
        boolean result = this.prefs.getBoolean("enableTabs", true);

        return result;
    }

    public final boolean isTranslateClipboard() {
        return this.prefs.getBoolean("translateClipboard", false);
    }

    public final void setTranslateClipboard(boolean enabled) {

        Editor editor = this.prefs.edit();
        editor.putBoolean("translateClipboard", enabled);
        editor.commit();
    }
}

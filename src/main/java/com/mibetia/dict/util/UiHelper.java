/*
 * Shared UI helpers: music-stream volume steps, the free-version upsell dialogs and an ongoing
 * notification. The two upsell dialogs build their buttons from the listeners in this package.
 * showNotificationDialog's "buy" path chains the caller's listener before the store intent.
 * Notifications use one fixed id, so hideNotification removes exactly what showNotification
 * posted.
 */
package com.mibetia.dict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.mibetia.dict.ShareTranslateActivity;
import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;

public class UiHelper {

    final static String TAG = UiHelper.class.getName();
    /**
     * Cached after the first lookup. Later calls reuse it whatever activity they pass.
     */
    private static AudioManager audioManager;

    private static AudioManager getAudioManager(Activity activity) {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Raises the music stream by one step and shows the system volume UI. It always returns true.
     */
    public static boolean raiseVolume(Activity activity) {
        getAudioManager(activity).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /**
     * Lowers the music stream by one step and shows the system volume UI. It always returns true.
     */
    public static boolean lowerVolume(Activity activity) {
        getAudioManager(activity).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    public static void showNotAvailableDialog(Context context) {
        showNotAvailableDialogWithListener(context, null);
    }

    /**
     * The caller's listener, which may be null, runs on both buttons before the dialog closes. "Of
     * course!" then opens the store. The dialog can't be cancelled, so one button must be pressed.
     */
    public static void showNotAvailableDialogWithListener(Context context, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle("Not Available!")
                .setMessage("This functionality is not available in the free version!\n\nDo you want to buy the full version?")
                .setPositiveButton("Of course!", new BuyChainedListener(onClickListener, context))
                .setNegativeButton("Not now...", new ChainedDismissListener(onClickListener))
                .setCancelable(false);
        builder.create().show();
    }

    public static void showFavoritesLimitDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The favorites-limit message is formatted with 20 as its argument. The dialog can be
        // cancelled, so closing it calls neither listener.
        builder
                .setMessage(context.getString(R.string.text_favorites_limit, 20))
                .setTitle(R.string.title_favorites_limit)
                .setCancelable(true)
                .setPositiveButton("Buy full version", new BuyMarketListener(context))
                .setNegativeButton("Not now...", new DismissListener());
        builder.create().show();
    }

    public static void showNotification() {
        Context context = StaticContextApplication.getContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The notification is ongoing, so the user can't swipe it away. setOnlyAlertOnce keeps a
        // re-post from alerting again.
        builder.setContentTitle(context.getString(R.string.title_notification))
                .setContentText(context.getString(R.string.text_notification))
                .setTicker(context.getString(R.string.title_notification))
                .setOngoing(true)
                .setPriority(-256)
                .setOnlyAlertOnce(true);

        builder.setSmallIcon(R.drawable.icon);

        // Tapping the notification opens ShareTranslateActivity. FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with this request code.
        builder.setContentIntent(PendingIntent.getActivity(context, 754801, new Intent(context, ShareTranslateActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));

        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // The id 6234 must match the one in hideNotification. Posting again with it updates the
        // existing notification.
        manager.notify(6234, builder.build());

    }

    /**
     * Cancels the notification posted by showNotification, using the same id.
     */
    public static void hideNotification() {
        ((NotificationManager) StaticContextApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6234);
    }
}

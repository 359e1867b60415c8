/*
 * Checks the two ways text reaches the main screen's search box through ShareTranslateActivity: a
 * shared plain-text ACTION_SEND, and the clipboard read through a notification that a menu item
 * toggles. searched runs the share activity, takes the intent it starts and builds
 * ReferenceActivity from it, so each test asserts only on the final search box text. Both tests
 * call Dictionaries.install before opening any screen.
 */
package com.mibetia.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareTranslateTest {

    /** Runs ShareTranslateActivity and the main screen it opens; returns the searched text */
    private static String searched(Intent intent) {
        // setup() runs the share activity through create, start and resume. The next started
        // activity it records is then used as the main screen's launch intent.
        ShareTranslateActivity share = Robolectric.buildActivity(ShareTranslateActivity.class, intent).setup().get();
        Intent main = Shadows.shadowOf(share).getNextStartedActivity();
        return Robolectric.buildActivity(ReferenceActivity.class, main).setup().get().searchBox.getText().toString();
    }

    @Test
    public void sharedTextIsSearchedOnTheMainScreen() throws Exception {
        Dictionaries.install();
        // A plain-text type with EXTRA_TEXT is what a text shared from another app carries.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "the house");
        assertEquals("the house", searched(send));
    }

    private static void clipboardTranslateMenuItem(ReferenceActivity activity) {
        // Fires the menu item by its identifier without opening the menu. assertTrue fails the
        // test if the window did not handle it.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, ReferenceActivity.MENU_CLIPBOARD, 0));
    }

    @Test
    public void theMenuItemShowsTheNotificationWhichSearchesTheClipboard() throws Exception {
        Dictionaries.install();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        // No notification with this id exists before the menu item is used, so finding it later
        // shows that the item posted it.
        assertNull(Shadows.shadowOf(manager).getNotification(6234));
        clipboardTranslateMenuItem(activity);
        assertTrue(AppPreferences.getInstance().isTranslateClipboard());

        Notification notification = Shadows.shadowOf(manager).getNotification(6234);
        // The notification's contentIntent is a PendingIntent; its saved intent shows which
        // activity a tap on the notification would open.
        Intent opened = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShareTranslateActivity.class.getName(), opened.getComponent().getClassName());

        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "good morning"));
        // The clipboard is set only after the notification was posted, and "good morning" is still
        // searched, so the text is read when the share activity starts.
        assertEquals("good morning", searched(opened));

        // A second use of the same item turns the preference off and removes the notification, so
        // the item toggles both.
        clipboardTranslateMenuItem(activity);
        assertFalse(AppPreferences.getInstance().isTranslateClipboard());
        assertNull(Shadows.shadowOf(manager).getNotification(6234));
    }
}

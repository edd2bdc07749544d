/*
 * Checks at start-up whether the app may post notifications. When they are off, a dialog asks
 * whether to open the app's notification settings, and opens them on yes.
 */
package com.velbedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationSetUtil {

    /**
     * Must run on the UI thread with a live activity, because it builds and shows a dialog. When
     * notifications are enabled it shows nothing. The No button has a null listener, so it only
     * dismisses the dialog.
     */
    public static void CheckNotificationSetting(final Activity activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Notifications are turned off. Open the notification settings?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(notificationSettingsIntent(activity));
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private static Intent notificationSettingsIntent(Activity activity) {
        // From API 26 the per-app notification settings screen takes the package as an extra.
        // Older versions open the app's details screen, addressed by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            return intent;
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }
}

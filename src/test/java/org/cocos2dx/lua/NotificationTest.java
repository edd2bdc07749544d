/*
 * Tests local notifications that Lua schedules as JSON actions, and how GoogleActivity reacts when
 * it is opened from a notification. Simulated time passes by idling the main looper for whole
 * minutes, and pushes collects what PushWorker logged as posted. Type 0 actions are queued at
 * once; type 1 actions wait for a pause and are dropped on resume. A repeated name replaces the
 * earlier action. The last tests cover the expansion-file path and the start-up dialog shown when
 * notifications are off.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Local notifications, push opens, the expansion-file path and the start-up notification check. */
public class NotificationTest extends GameTestCase {

    private static String action(String name, String title, int type) {
        // Every action has a fixed 30-minute delay and the same text, so tests differ only in
        // name, title and type.
        return "{\"name\":\"" + name + "\",\"time\":30,\"des\":\"Your heroes wait\",\"title\":\""
                + title + "\",\"type\":" + type + "}";
    }

    private static void minutesPass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static List<String> pushes() {
        return logs("PushWorker").stream().filter(m -> m.startsWith("push:")).toList();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationIsPostedWhenItsTimeComesAndItsTapOpensTheGame() {
        GoogleActivity.setOnPauseAction(action("daily", "First", 0));
        GoogleActivity.setOnPauseAction(action("daily", "Come back", 0));
        minutesPass(29);
        assertTrue(pushes().isEmpty());
        minutesPass(1);
        // Nothing is posted at 29 minutes. At 30 minutes exactly one push appears, with the second
        // title, so the first action was replaced.
        assertEquals(List.of("push:Come back,Your heroes wait"), pushes());

        Notification posted = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your heroes wait", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap's saved intent must target GoogleActivity, so tapping relaunches the game.
        assertEquals(GoogleActivity.class.getName(), tap.getComponent().getClassName());

        GoogleActivity.setOpenByNotice(9);
        Robolectric.buildActivity(GoogleActivity.class, tap).setup();
        idleUntilLua("call 9 local");
        // The opener handle is static state that outlives the test, so it is reset to 0.
        GoogleActivity.setOpenByNotice(0);
    }

    @Test
    public void pauseQueuesAndResumeCancels() {
        GoogleActivity.setOnPauseAction(action("idle", "Idle", 1));
        minutesPass(31);
        assertTrue(pushes().isEmpty());

        controller.pause();
        // Resuming cancels the queued idle work, so another 31 minutes passes with no push.
        controller.resume();
        minutesPass(31);
        assertTrue(pushes().isEmpty());

        controller.pause();
        minutesPass(30);
        // After the second pause a push appears 30 minutes later, so the delay counts from the
        // pause.
        assertEquals(List.of("push:Idle,Your heroes wait"), pushes());
    }

    @Test
    public void cleanOnPauseActionCancelsQueuedWork() {
        GoogleActivity.setOnPauseAction(action("daily", "Come back", 0));
        // Cancels work that was already queued, not only pending pause actions.
        GoogleActivity.cleanOnPauseAction();
        minutesPass(31);
        assertTrue(pushes().isEmpty());
    }

    @Test
    public void badActionsQueueNothing() {
        GoogleActivity.setOnPauseAction("not json");
        // Neither text that is not JSON nor JSON without title and des may reach WorkManager.
        GoogleActivity.setOnPauseAction("{\"name\":\"daily\",\"time\":30,\"type\":0}");
        assertTrue(logs("WorkManager").isEmpty());
    }

    @Test
    public void openByNotificationTellsLuaWhichKind() {
        GoogleActivity.setOpenByNotice(9);
        // The TimePush extra counts as a local open and google.message_id as a server push. Both
        // are also expected to log the push-open tracking event.
        controller.newIntent(new Intent().putExtra("TimePush", "00000111100000"));
        idleUntilLua("call 9 local");
        controller.newIntent(new Intent().putExtra("google.message_id", "m1"));
        idleUntilLua("call 9 server");
        assertEquals(2, logs("AppsFlyerLib").stream()
                .filter("trackEvent af_opened_from_push_notification {}"::equals).count());

        controller.newIntent(new Intent().putExtra("other", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        // An intent with neither extra sends nothing to Lua, so the bridge log still holds two
        // entries.
        assertEquals(2, lua().size());
        GoogleActivity.setOpenByNotice(0);
    }

    @Test
    public void expansionFilePathNeedsTheObbFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted but no obb folder, the path is "".
        assertEquals("", GoogleActivity.getAPKExpansionFilePath());

        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.velbedor.maxheroes");
        assertTrue(obb.mkdirs());
        // Once the folder exists, the path is the file main.1.<package>.obb inside it.
        assertEquals(new File(obb, "main.1.com.velbedor.maxheroes.obb").getPath(),
                GoogleActivity.getAPKExpansionFilePath());
    }

    @Test
    public void notificationsOffAskToOpenTheirSettings() {
        // The launched activity must not have asked, because notifications start out enabled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(notificationManager()).setNotificationsEnabled(false);
        GoogleActivity second = Robolectric.buildActivity(GoogleActivity.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(second).getNextStartedActivity();
        // Yes opens the per-app notification settings for this package, the API 26 and later
        // branch of NotificationSetUtil.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.velbedor.maxheroes", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}

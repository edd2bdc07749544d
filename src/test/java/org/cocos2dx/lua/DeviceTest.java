/*
 * Checks the DeviceInfo statics that the Lua side reads once GoogleActivity has started, faking
 * system services through Robolectric shadows. Helpers switch Wi-Fi on or off, build a signal
 * strength in the old text format, and fetch the newest dialog after the main looper has run. In
 * the dialog tests, each button must produce a bridge call for its own handle and then the release
 * of every handle that dialog holds. The last test checks that notch data reaches native code at
 * start-up and again when window insets are applied.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowInsets;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** DeviceInfo's statics and the notch, after GoogleActivity has started. */
public class DeviceTest extends GameTestCase {

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void wifi(boolean connected) {
        // Builds a Wi-Fi network in either the connected or the disconnected state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Only a connected network becomes the active one. wifi(false) leaves the active network
        // as it was, which is why networkAvailability clears it separately.
        if (connected) {
            shadowOf(connectivity()).setActiveNetworkInfo(wifi);
        }
    }

    private AlertDialog latestDialog() {
        // Idling first lets a dialog posted to the main thread be shown before the newest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void batteryLevelComesFromTheBroadcastUntilUnregistered() {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        shadowOf(Looper.getMainLooper()).idle();
        // The level comes from the ACTION_BATTERY_CHANGED broadcast.
        assertEquals(57, DeviceInfo.GetBatteryLevel());

        DeviceInfo.unregisterBatteryReceiver();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, a broadcast of 20 must leave the cached 57 in place.
        assertEquals(57, DeviceInfo.GetBatteryLevel());
    }

    @Test
    public void allMemoryIsMemTotalInGigabytes() throws Exception {
        // The first line of /proc/meminfo is MemTotal in kB. Stripping non-digits leaves the
        // number; for example, 3,900,000 kB / 1024 / 1024 = 3.72, which rounds to 4.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        long kb = Long.parseLong(memTotal.replaceAll("[^0-9]", ""));
        assertEquals(Math.round(kb / 1024.0 / 1024.0), DeviceInfo.getAllMemory());
    }

    @Test
    public void signalLevelIsWifisWhenWifiIsOnElseTheCellsLevel() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi(true);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setRssi(-75).build());
        // The Wi-Fi level is read asynchronously, so the test waits. RSSI -75 is expected to give
        // level 2, and -90 level 1.
        idleUntil(() -> DeviceInfo.GetSignalLevel() == 2);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setRssi(-90).build());
        idleUntil(() -> DeviceInfo.GetSignalLevel() == 1);

        wifi(false);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setSignalStrength(androidNineSignal(99, -92));
        // With Wi-Fi off the cell level is used. LTE passes RSRP -92 with GSM asu 99 and expects
        // 2.
        assertEquals(2, DeviceInfo.GetSignalLevel());

        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(telephony).setSignalStrength(androidNineSignal(14, -140));
        // UMTS reverses which field is usable, passing asu 14 with RSRP -140, and still expects 2.
        assertEquals(2, DeviceInfo.GetSignalLevel());
    }

    /** SignalStrength as Android 9 and older wrote it: GSM asu, then eight numbers, then LTE RSRP. */
    private static SignalStrength androidNineSignal(int gsmAsu, int lteRsrp) {
        // No LTE getter is overridden, so the RSRP value can only be read from the toString text.
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return gsmAsu;
            }

            @Override
            public String toString() {
                return "SignalStrength: " + gsmAsu + " 0 -120 -160 -120 -1 -1 99 " + lteRsrp + " -10 300 2147483647 gsm|lte";
            }
        };
    }

    @Test
    public void machineCodeStaysTheSame() {
        String code = DeviceInfo.getMachineCode();
        // UUID.fromString throws on a malformed string, so this fails the test unless the code is
        // a valid UUID.
        UUID.fromString(code);
        assertEquals(code, DeviceInfo.getMachineCode());
        // Setting up another GoogleActivity builds a fresh DeviceInfo in initOther. The code must
        // still match, as it comes from the stored or system ID, not from the instance.
        Robolectric.buildActivity(GoogleActivity.class).setup();
        assertEquals(code, DeviceInfo.getMachineCode());
    }

    @Test
    public void networkAvailability() {
        // The shadow's starting active network is expected to give 1. Connected Wi-Fi gives 2, and
        // no active network gives 0.
        assertEquals(1, DeviceInfo.IsNetworkAvailable());
        wifi(true);
        assertEquals(2, DeviceInfo.IsNetworkAvailable());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertEquals(0, DeviceInfo.IsNetworkAvailable());
    }

    @Test
    public void deviceFacts() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        assertEquals("Carrier", DeviceInfo.getSimOperatorName());
        // The phone name is Build.PRODUCT and Build.MODEL joined by a comma.
        assertEquals(Build.PRODUCT + "," + Build.MODEL, DeviceInfo.getPhoneName());
        assertEquals("com.velbedor.maxheroes", DeviceInfo.getPackageName());
        assertEquals("Max Heroes", DeviceInfo.getAppName());
        assertTrue(DeviceInfo.getSkPath().endsWith("/Android/data/com.velbedor.maxheroes"));
        assertEquals(false, DeviceInfo.isDebug());
        // 1 is the BUILD_VERSION that GoogleActivity sets before AppActivity.initOther passes it
        // to DeviceInfo.
        assertEquals(1, DeviceInfo.getBuildVersion());
        assertEquals(AppActivity.CHANNEL.MANOR_CHANNEL_GOOGLEPLAY.getId(), DeviceInfo.getChannelId());
        assertEquals("MANOR_CHANNEL_GOOGLEPLAY", DeviceInfo.getChannelStr());

        // The default Locale is global to the JVM, so it is restored in finally to keep later
        // tests unaffected.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("zh", "TW"));
            // Chinese with region TW maps to "tw", zh-Hans-CN maps to "zh", and en-US maps to
            // "en".
            assertEquals("tw", DeviceInfo.getCurrentLanguage());
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
            assertEquals("zh", DeviceInfo.getCurrentLanguage());
            Locale.setDefault(Locale.US);
            assertEquals("en", DeviceInfo.getCurrentLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dialogButtonsCallTheirLuaHandleThenReleaseBoth() {
        DeviceInfo.showDialog1("Update", "A new version is out", "OK", 11);
        AlertDialog one = latestDialog();
        assertEquals("Update", shadowOf(one).getTitle().toString());
        assertEquals("A new version is out", shadowOf(one).getMessage().toString());
        one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> lua().contains("release 11"));
        // "call 11 " with nothing after the space is a call with an empty value. It must be the
        // first bridge entry, ahead of the release.
        assertEquals("call 11 ", lua().get(0));

        DeviceInfo.showDialog2("Quit", "Leave the game?", "Yes", "No", 21, 22);
        AlertDialog two = latestDialog();
        // showDialog2 puts its second button in the neutral slot, not the negative one.
        assertEquals("No", two.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        two.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> lua().contains("release 22"));
        assertTrue(lua().contains("call 22 "));
        assertTrue(lua().contains("release 21"));
        // Clicking the second button calls only handle 22, yet both 21 and 22 are released.
        assertTrue(lua().stream().noneMatch(m -> m.startsWith("call 21")));
    }

    @Test
    public void dialogsAskedForBeforeEitherShowsKeepTheirOwnTextAndHandles() {
        DeviceInfo.showDialog1("First", "One", "OK", 31);
        // Both dialogs are requested before the looper runs. This checks that the second request
        // does not replace the first's title, message or handles.
        DeviceInfo.showDialog2("Second", "Two", "Yes", "No", 32, 33);
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are shown in request order, so the first one is second from last in the shown
        // list.
        AlertDialog first = (AlertDialog) shown.get(shown.size() - 2);
        assertEquals("First", shadowOf(first).getTitle().toString());
        assertEquals("One", shadowOf(first).getMessage().toString());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> lua().contains("release 31"));
        assertEquals("call 31 ", lua().get(0));
        // Clicking the first dialog must release neither of the second dialog's handles.
        assertTrue(lua().stream().noneMatch(m -> m.endsWith(" 32") || m.endsWith(" 33")));
    }

    @Test
    public void clipboardBrowserAndVibrator() {
        // 1 is expected when the copy succeeds. The clip is read after idling, in case it is set
        // on the main thread.
        assertEquals(1, DeviceInfo.copyString("INVITE-42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        DeviceInfo.downloadNewVersion("https://example.com/game.apk");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is expected to be opened with an ACTION_VIEW intent carrying it as data.
        assertEquals("https://example.com/game.apk", view.getDataString());

        DeviceInfo.Vibrate();
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void autoGcStartsOneThreadPerDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo(activity);
        long before = gcThreads();
        // A second call on the same DeviceInfo must not start another thread.
        deviceInfo.startAutoGC();
        deviceInfo.startAutoGC();
        // before also counts the thread of the activity's own DeviceInfo, so only the difference
        // is checked.
        assertEquals(before + 1, gcThreads());
    }

    private static long gcThreads() {
        // Counts live threads whose class is nested in DeviceInfo, such as DeviceInfo$1.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(DeviceInfo.class.getName() + "$")).count();
    }

    @Test
    public void notchInfoReachesNativeCodeAtStartAndOnInsets() {
        long before = logs("JavaCallCPlusPlusHelper").size();
        // At least one SetNotchInfo entry must already exist from start-up.
        assertTrue(before >= 1);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(before + 1, logs("JavaCallCPlusPlusHelper").size());
        // Empty insets must add exactly one entry, and every entry must report no notch with
        // height 0.
        assertTrue(logs("JavaCallCPlusPlusHelper").stream().allMatch("SetNotchInfo hasNotch=false height=0"::equals));
    }
}

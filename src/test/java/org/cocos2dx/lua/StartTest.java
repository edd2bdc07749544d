/*
 * Checks what the activity's start-up, run by GameTestCase, leaves behind. Most checks read the
 * log lines each helper writes under its own tag: billing setup, AppsFlyer's re-engage event,
 * Firebase event logging, Facebook's callback registration and the notch report. The rest compare
 * DeviceInfo's values with fixed expectations and check that AppActivity.instance is the started
 * activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.velbedor.FirebaseHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start as Android makes it; `mvn test -Dtest=StartTest` also shows the app's start-up log on the console. */
public class StartTest extends GameTestCase {

    @BeforeClass
    public static void logToConsole() {
        // ShadowLog prints every log call to this stream. Clearing it after the class keeps other
        // test classes' output off the console.
        ShadowLog.stream = System.out;
    }

    @AfterClass
    public static void stopLoggingToConsole() {
        ShadowLog.stream = null;
    }

    @Test
    public void startSetsUpEveryHelperAndTheDevice() {
        Log.d("StartTest", "DeviceInfo: getBuildVersion()=" + DeviceInfo.getBuildVersion() + ", getChannelStr()="
                + DeviceInfo.getChannelStr() + ", getAppName()=" + DeviceInfo.getAppName());
        assertTrue(logs("IAP").contains("Init In-app Billing success."));
        assertTrue(GoogleActivity.gpbHelper.getInitResult());
        assertTrue(logs("AppsFlyerLib").contains("trackEvent af_re_engage {}"));
        // The event is logged here by the test itself, so the check below shows that the call
        // reaches the Firebase logger.
        FirebaseHelper.TrackingEvent("started", "{}");
        assertTrue(logs("FirebaseAnalytics").contains("logEvent started {}"));
        assertTrue(logs("LoginManager").contains("registerCallback"));
        assertEquals(1, DeviceInfo.getBuildVersion());
        assertEquals("MANOR_CHANNEL_GOOGLEPLAY", DeviceInfo.getChannelStr());
        assertEquals("Max Heroes", DeviceInfo.getAppName());
        assertEquals(activity, AppActivity.instance);
        assertTrue(logs("JavaCallCPlusPlusHelper").contains("SetNotchInfo hasNotch=false height=0"));
    }
}

/*
 * Tests the analytics helpers that the Lua side calls. It reads what each service logged under its
 * tag and what Lua received through the bridge log. sent finds the single logged event with a
 * given name and parses its JSON part. luaJson waits for the first bridge call for a handle and
 * parses its value. Every test begins from the GoogleActivity launched in GameTestCase.
 */
package com.velbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import org.cocos2dx.lua.GameTestCase;
import org.json.JSONObject;
import org.junit.Test;

/** AppsFlyer and Firebase, as the Lua game calls them. */
public class AnalyticsTest extends GameTestCase {

    /** The values that a service got with its last event of that name. */
    private static JSONObject sent(String tag, String prefix) throws Exception {
        // Matching the prefix followed by " {" keeps "trackEvent af_purchase" from also matching a
        // longer event name. Exactly one match is required, so an event sent twice fails.
        List<String> events = logs(tag).stream().filter(m -> m.startsWith(prefix + " {")).toList();
        assertEquals(prefix, 1, events.size());
        // Skips the prefix and its space, leaving the text from "{" onward.
        return new JSONObject(events.get(0).substring(prefix.length() + 1));
    }

    private static JSONObject luaJson(int handle) throws Exception {
        String prefix = "call " + handle + " ";
        // The answer arrives asynchronously, so the main looper is idled until a call for this
        // handle shows up.
        idleUntil(() -> lua().stream().anyMatch(m -> m.startsWith(prefix)));
        return new JSONObject(lua().stream().filter(m -> m.startsWith(prefix)).findFirst().get()
                .substring(prefix.length()));
    }

    @Test
    public void appsFlyerEvents() throws Exception {
        AppsFlyerHelper.AppsFlyerRevenueEvent(4.99f, "o1", "p1");
        JSONObject purchase = sent("AppsFlyerLib", "trackEvent af_purchase");
        assertEquals(4.99, purchase.getDouble("af_revenue"), 0.0001);
        assertEquals("o1", purchase.getString("af_order_id"));
        assertEquals("p1", purchase.getString("af_content_id"));

        AppsFlyerHelper.AppsFlyerCancelRevenueEvent(4.99f, "o1", "p1");
        // A cancel is expected to log the same amount negated, so 4.99 becomes -4.99.
        assertEquals(-4.99, sent("AppsFlyerLib", "trackEvent cancel_purchase").getDouble("af_revenue"), 0.0001);

        AppsFlyerHelper.AppsFlyerLogin();
        AppsFlyerHelper.AppsFlyerOpenByPush();
        // A length of 0 means the event was logged with an empty value map.
        assertEquals(0, sent("AppsFlyerLib", "trackEvent af_login").length());
        assertEquals(0, sent("AppsFlyerLib", "trackEvent af_opened_from_push_notification").length());

        AppsFlyerHelper.TrackingEvent("lvl", "{\"level\":5}");
        // The number 5 from the Lua JSON is expected back as the string "5".
        assertEquals("5", sent("AppsFlyerLib", "trackEvent lvl").get("level"));
        AppsFlyerHelper.TrackingEvent("broken", "{level");
        // Malformed JSON must log no event at all, not an empty one.
        assertTrue(logs("AppsFlyerLib").stream().noneMatch(m -> m.startsWith("trackEvent broken")));
    }

    @Test
    public void appsFlyerDatasGiveTheSameIdsEachTime() throws Exception {
        AppsFlyerHelper.getAppsFlyerDatas(3);
        JSONObject first = luaJson(3);
        // userID is expected to be the device's advertising ID.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), first.getString("userID"));
        assertTrue(first.getString("appsFlyerID").length() > 0);

        AppsFlyerHelper.getAppsFlyerDatas(4);
        // A second request on a new handle must return the same JSON text, so the IDs are not made
        // again on each call.
        assertEquals(first.toString(), luaJson(4).toString());
    }

    @Test
    public void firebaseTokenReachesLuaOnceAndTheHandleIsReleased() {
        org.cocos2dx.lua.GoogleActivity.getFirebaseToken(8);
        // Waiting for the release, not the call, ensures the work on handle 8 has finished before
        // the calls are counted.
        idleUntil(() -> lua().contains("release 8"));
        List<String> calls = lua().stream().filter(m -> m.startsWith("call 8 ")).toList();
        assertEquals(1, calls.size());
        // Exactly one call is allowed, and it must carry a non-empty token after the prefix.
        assertTrue(calls.get(0).length() > "call 8 ".length());
    }

    @Test
    public void firebaseEvents() throws Exception {
        FirebaseHelper.TrackingEvent("stage_clear", "{\"stage\":3}");
        assertEquals("3", sent("FirebaseAnalytics", "logEvent stage_clear").get("stage"));

        FirebaseHelper.TrackingRevenueEvent("buy", 4.99f, "o1", "p1");
        JSONObject revenue = sent("FirebaseAnalytics", "logEvent buy");
        // price is read as a Number and compared as a float, whatever numeric type the service
        // logged.
        assertEquals(4.99f, ((Number) revenue.get("price")).floatValue(), 0.0001f);
        assertEquals("o1", revenue.getString("jhdxa_OrderId"));
        assertEquals("p1", revenue.getString("jhdxa_ProductId"));

        FirebaseHelper.TrackingEvent("broken", "{stage");
        assertTrue(logs("FirebaseAnalytics").stream().noneMatch(m -> m.startsWith("logEvent broken")));
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() {
        FirebaseHelper.subscribeToTopic("news");
        FirebaseHelper.unsubscribeFromTopic("news");
        // Topic results arrive asynchronously. The test waits for the later unsubscribe result,
        // then checks the subscribe result. The messaging log must hold both calls in that order.
        idleUntil(() -> logs("FirebaseToken").contains("unsubscribe news is success"));
        assertTrue(logs("FirebaseToken").contains("subscribe news is success"));
        assertEquals(List.of("subscribeToTopic news", "unsubscribeFromTopic news"), logs("FirebaseMessaging"));
    }
}

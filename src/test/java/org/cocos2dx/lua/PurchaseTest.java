/*
 * Drives GoogleActivity's static Google Play entry points the way the Lua game calls them, and
 * checks the strings that reach Lua, such as "call <handle> <text>" and "release <handle>".
 * Purchases go through the IabHelper stub. buyForGooglePlay opens the store screen, storeScreen
 * picks that screen up, and payInStore or receiveResult answers it. Answers are awaited with
 * idleUntil or idleUntilLua, since they can come after queued main-looper work has run. Other
 * tests cover the server check of VerifyDeveloperPayload against a local HttpServer, the price
 * read from a Lua global, and the toast.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.util.IabHelper;
import com.android.util.Purchase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Google Play purchases as the Lua game makes them. */
public class PurchaseTest extends GameTestCase {
    /**
     * The purchaseToken holds '&' and SIGN holds '+', '/' and '='. The assertions below pass only
     * if both values are URL-encoded on the way to Lua and to the server, and then decode back
     * unchanged.
     */
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"p1\",\"purchaseToken\":\"t&k\"}";
    private static final String SIGN = "c2ln+/=";

    /**
     * Takes the next activity started for a result, which must be the stub's ACTION_BUY screen
     * with request code 6666. The returned entry lets the caller answer that very request, so
     * handleActivityResult finds a matching request code.
     */
    private ShadowActivity.IntentForResult storeScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_BUY, started.intent.getAction());
        assertEquals(6666, started.requestCode);
        return started;
    }

    /** The store's answer that only a test gives: paid, with purchase data and signature. */
    private void payInStore(ShadowActivity.IntentForResult storeScreen) {
        // receiveResult routes the answer to onActivityResult under the stored request code. For
        // the stub, RESULT_OK with both extras is the only answer that records the SKU as owned.
        shadowOf(activity).receiveResult(storeScreen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, DATA)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, SIGN));
    }

    /**
     * The Lua text is the prefix followed by a JSON array. Its single element is itself a JSON
     * string of an object, so it is parsed twice. The data and sign fields arrive URL-encoded and
     * are decoded before comparing, while productId and orderId arrive plain.
     */
    private static void assertOnePurchase(String luaCall, String prefix) throws Exception {
        assertTrue(luaCall, luaCall.startsWith(prefix));
        JSONArray purchases = new JSONArray(luaCall.substring(prefix.length()));
        assertEquals(1, purchases.length());
        JSONObject purchase = new JSONObject(purchases.getString(0));
        assertEquals(DATA, URLDecoder.decode(purchase.getString("data"), "UTF-8"));
        assertEquals(SIGN, URLDecoder.decode(purchase.getString("sign"), "UTF-8"));
        assertEquals("p1", purchase.getString("productId"));
        assertEquals("GPA.1", purchase.getString("orderId"));
    }

    /**
     * Waits until some Lua message begins with prefix, then returns the first such message.
     * Prefixes end in a space, so "call 11 " cannot match "call 110 ...".
     */
    private String luaCallStartingWith(String prefix) {
        idleUntil(() -> lua().stream().anyMatch(m -> m.startsWith(prefix)));
        return lua().stream().filter(m -> m.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void paidPurchaseReachesTheSuccessHandle() throws Exception {
        // The last two numbers are the success handle (11) and the failure handle (12): a paid
        // purchase calls 11, a failed one calls 12.
        GoogleActivity.buyForGooglePlay("p1", "o1", 4.99f, 11, 12);
        payInStore(storeScreen());

        assertOnePurchase(luaCallStartingWith("call 11 "), "call 11 ");
        // Both handles are released after a success, and release 11 is already present by the time
        // release 12 arrives.
        idleUntil(() -> lua().contains("release 12"));
        assertTrue(lua().contains("release 11"));
    }

    @Test
    public void purchaseFailures() {
        GoogleActivity.buyForGooglePlay("p1", "o1", 4.99f, 11, 12);
        // A cancelled store screen with no data gives "User canceled." to failure handle 12, and
        // success handle 11 is never called.
        shadowOf(activity).receiveResult(storeScreen().intent, Activity.RESULT_CANCELED, null);
        idleUntilLua("call 12 User canceled.");
        assertFalse(lua().stream().anyMatch(m -> m.startsWith("call 11 ")));

        GoogleActivity.buyForGooglePlay("p1", "o2", 4.99f, 21, 22);
        // The first purchase is left unanswered, so the stub still holds its listener. The second
        // buy then gets IabAsyncInProgressException, whose message names p1 and goes to failure
        // handle 24.
        storeScreen();
        GoogleActivity.buyForGooglePlay("p2", "o3", 1.99f, 23, 24);
        idleUntilLua("call 24 Purchase of p1 is in progress.");

        // Once the activity is torn down, a new purchase fails at billing init. Failure handle 32
        // gets the message, a toast shows, and the unused success handle 31 is still released.
        controller.pause().stop().destroy();
        GoogleActivity.buyForGooglePlay("p1", "o4", 4.99f, 31, 32);
        idleUntilLua("call 32 In-app Billing init failed.");
        assertEquals("Problem setting up In-app Billing.", ShadowToast.getTextOfLatestToast());
        assertTrue(lua().contains("release 31"));
    }

    @Test
    public void payInfoListsWhatIsOwned() throws Exception {
        GoogleActivity.getPayInfo(5);
        idleUntilLua("call 5 ");
        // With nothing owned, handle 5 is still answered and released exactly once.
        assertEquals(1, lua().stream().filter("release 5"::equals).count());

        GoogleActivity.buyForGooglePlay("p1", "o1", 4.99f, 11, 12);
        payInStore(storeScreen());
        // The bought p1 stays owned until consumed, so the later listing for handle 6 carries the
        // same fields as the purchase call.
        luaCallStartingWith("call 11 ");

        GoogleActivity.getPayInfo(6);
        assertOnePurchase(luaCallStartingWith("call 6 "), "call 6 ");
    }

    @Test
    public void payFinishConsumesThePurchaseOnce() {
        // p1 ends up bought and owned, while p2 is cancelled and never owned. The first payFinish
        // therefore reports only p1 to handle 41, and the second finds nothing to consume and
        // reports "Item not owned." to failure handle 44.
        GoogleActivity.buyForGooglePlay("p1", "o1", 4.99f, 11, 12);
        payInStore(storeScreen());
        luaCallStartingWith("call 11 ");
        GoogleActivity.buyForGooglePlay("p2", "o2", 1.99f, 13, 14);
        shadowOf(activity).receiveResult(storeScreen().intent, Activity.RESULT_CANCELED, null);
        idleUntilLua("call 14 User canceled.");

        GoogleActivity.payFinish(41, 42);
        idleUntilLua("call 41 p1");

        GoogleActivity.payFinish(43, 44);
        idleUntilLua("call 44 Item not owned.");

        GoogleActivity.getPayInfo(7);
        idleUntilLua("call 7 ");
    }

    @Test
    public void gameServerVerifiesThePurchase() throws Exception {
        // Atomic references, because the handler runs on the server's thread while the test thread
        // sets the reply and reads the body.
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> reply = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
        Purchase purchase = new Purchase(DATA, SIGN);
        try {
            GoogleActivity.SetPayCompleteCallBackUrl(url);
            reply.set("{\"success\":1}");
            // Called directly on the test thread. It posts contentData, sign and tag=1 as a form
            // body with the values URL-encoded, and returns true only for a JSON reply with
            // success 1.
            assertTrue(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
            assertEquals("contentData=" + java.net.URLEncoder.encode(DATA, "UTF-8")
                    + "&sign=" + java.net.URLEncoder.encode(SIGN, "UTF-8") + "&tag=1", body.get());

            // A reply with success 0 and a reply that is not JSON both give false.
            reply.set("{\"success\":0}");
            assertFalse(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
            reply.set("<html>busy</html>");
            assertFalse(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the URL no longer answers; the check must then return false
        // rather than throw.
        assertFalse(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
    }

    @Test
    public void priceComesFromTheLuaGlobalInCents() {
        // The Lua global answers in cents, so 499 for p1 becomes 4.99f. The 0.0001 tolerance
        // covers float rounding.
        Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("getPriceByProductIdForGoogle",
                productId -> productId.equals("p1") ? 499 : 0);
        assertEquals(4.99f, activity.getPriceByProductId("p1"), 0.0001f);
    }

    @Test
    public void toastShowsTheText() {
        GoogleActivity.gpbHelper.ShowToastMsg("Thanks!");
        // The toast is awaited rather than checked at once, since ShowToastMsg may show it only
        // after queued work runs.
        idleUntil(() -> "Thanks!".equals(ShadowToast.getTextOfLatestToast()));
    }
}

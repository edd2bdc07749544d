/*
 * Tests the Facebook sign-in that the Lua side starts through GoogleActivity, playing back the
 * sign-in screen's result with Robolectric. Each test starts signed out, because a logout with
 * handles 0 runs first. signIn completes a successful login and waits for the success handle to
 * receive the user ID and token as JSON. Other tests check that a later login is answered without
 * a new screen, that failures reach the failed handle, and that logout brings the screen back.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Facebook sign-in and page, as the Lua game calls them. */
public class FacebookLoginTest extends GameTestCase {
    private static final String SIGNED_IN = "{\"userId\":\"u1\",\"token\":\"tok\"}";

    @Before
    public void signedOut() {
        GoogleActivity.facebookLogout(0, 0);
    }

    private Intent signInScreen() {
        // The screen must be started for a result with LoginManager's action and request code.
        // receiveResult later answers that same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    private void signIn(int success, int failed) {
        GoogleActivity.loginForFacebook(success, failed);
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK,
                new Intent().putExtra("user_id", "u1").putExtra("token", "tok"));
        idleUntilLua("call " + success + " " + SIGNED_IN);
    }

    @Test
    public void signInThenLaterLoginsAnswerAtOnce() {
        signIn(1, 2);
        // After a success, the unused failed handle 2 must still be released.
        assertTrue(lua().contains("release 2"));

        GoogleActivity.loginForFacebook(3, 4);
        idleUntilLua("call 3 " + SIGNED_IN);
        // A signed-in session answers handle 3 directly, so no new sign-in screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledAndFailedSignIns() {
        GoogleActivity.loginForFacebook(1, 2);
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);
        // A cancelled result reaches the failed handle as "login cancel.".
        idleUntilLua("call 2 login cancel.");

        GoogleActivity.loginForFacebook(3, 4);
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK,
                new Intent().putExtra("error", "network"));
        // An OK result carrying an error extra reaches the failed handle as "login exception.",
        // and neither success handle is ever called.
        idleUntilLua("call 4 login exception.");
        assertFalse(lua().stream().anyMatch(m -> m.startsWith("call 1 ") || m.startsWith("call 3 ")));
    }

    @Test
    public void logoutMakesTheNextLoginOpenTheSignInScreen() {
        signIn(1, 2);
        GoogleActivity.facebookLogout(5, 6);

        GoogleActivity.loginForFacebook(7, 8);
        // signInScreen asserts that a fresh sign-in screen was started after the logout.
        signInScreen();
    }

    @Test
    public void facebookPageOpensWhenAnAppCanOpenIt() {
        assertTrue(GoogleActivity.OpenFacebookPage("123", "page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("fb://page/123", view.getDataString());

        // With checkActivities on, starting an intent that no activity resolves fails, so
        // OpenFacebookPage must return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(GoogleActivity.OpenFacebookPage("123", "page"));
    }
}

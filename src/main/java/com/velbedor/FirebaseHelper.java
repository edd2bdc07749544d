/*
 * Wraps Firebase Analytics and Messaging for a Cocos2d-x Lua game. InitFirebaseHelper stores the
 * Context and the analytics instance, and the event methods then log through that shared instance.
 * The messaging token is fetched asynchronously and passed to a Lua function that was registered
 * through setFirebaseTokenChange.
 */
package com.velbedor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class FirebaseHelper {
    private static FirebaseAnalytics firebaseAnalytics = null;
    private static Context context = null;
	private static String mToken = "";
	/**
	 * Lua function handle that receives the token; 0 means none is registered.
	 */
	private static int mChangeCallBack = 0;

    public static void InitFirebaseHelper(Context _context) {
        // Later calls are ignored, so the first Context passed in is the one kept.
        if (firebaseAnalytics == null) {
            context = _context;
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Unlike TrackingEvent, this method has no null check, so InitFirebaseHelper must run first.
     */
    public static void TrackingRevenueEvent(String eventName, float price, String orderId, String productId) {
        Bundle bundle = new Bundle();
        bundle.putFloat("price", price);
        bundle.putString("jhdxa_OrderId", orderId);
        bundle.putString("jhdxa_ProductId", productId);
        firebaseAnalytics.logEvent(eventName, bundle);
    }


    public static void TrackingEvent(String eventName, String jsonStr) {
        if (firebaseAnalytics == null) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // Each value is converted with getString, so {"stage":3} logs stage as the string "3".
            // Malformed JSON drops the whole event silently.
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> itr = jsonObject.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
        }
    }

	public static void getFirebaseToken()
	{
		Log.d("FirebaseToken","getFirebaseToken");
		FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure only a warning is logged, and no registered Lua callback is
                        // called.
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseToken", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
						mToken = token;
						firebaseResult(mToken);
                        Log.d("FirebaseToken", "InstanceID Token: " + token);
                    }
                });

	}

	public static void setFirebaseTokenChange(int changeCallBack) {
		// The handle is stored before the fetch starts, so firebaseResult finds it when the
		// listener completes.
		mChangeCallBack = changeCallBack;
		getFirebaseToken();
	}


	public static void firebaseResult(final String result)
	{
		if (mChangeCallBack != 0) 
        {
			// Lua is called on the GL thread, and the handle is released immediately after that
			// one delivery, so it is cleared here and a later token finds none registered.
			final int changeCallBack = mChangeCallBack;
			mChangeCallBack = 0;
			AppActivity.instance.runOnGLThread(new Runnable()
            {
                @Override
                public void run() 
                {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(changeCallBack, result);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(changeCallBack);
				}
			});
		}
	}

	public static  void subscribeToTopic(final String _topic)
	{
		// Subscribing completes asynchronously; the listener only logs and reports nothing back to
		// Lua.
		FirebaseMessaging.getInstance().subscribeToTopic(_topic)
			.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
					Log.d("FirebaseToken","subscribe " + _topic + " is success");
                }
            });
	}

	public static void unsubscribeFromTopic(final String _topic)
	{
		FirebaseMessaging.getInstance().unsubscribeFromTopic(_topic)
			 .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
					Log.d("FirebaseToken","unsubscribe " + _topic + " is success");
                }
            });
	}

}

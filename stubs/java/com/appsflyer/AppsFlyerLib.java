/*
 * Stand-in for the AppsFlyer SDK (the attribution service is not rebuilt here). What it would send
 * is logged under the tag AppsFlyerLib: "trackEvent <name> <values as JSON>". The AppsFlyer id
 * is made once per install and kept in the app's SharedPreferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void startTracking(Context context) {
        Log.d(TAG, "startTracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + new JSONObject(eventValues));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}

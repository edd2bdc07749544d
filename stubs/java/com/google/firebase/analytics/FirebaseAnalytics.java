/*
 * Stand-in for Firebase Analytics (the analytics service is not rebuilt here). What it would send
 * is logged under the tag FirebaseAnalytics: "logEvent <name> <values as JSON>".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        Log.d("FirebaseAnalytics", "getInstance");
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + new JSONObject(values));
    }
}

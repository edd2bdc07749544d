/*
 * Stand-in for the UP ads SDK (the ad service is not rebuilt here): it logs the app's resume and
 * pause under the tag UPAdsSdk.
 */
package com.up.ads;

import android.util.Log;

public class UPAdsSdk {

    public static void onApplicationResume() {
        Log.d("UPAdsSdk", "onApplicationResume");
    }

    public static void onApplicationPause() {
        Log.d("UPAdsSdk", "onApplicationPause");
    }
}

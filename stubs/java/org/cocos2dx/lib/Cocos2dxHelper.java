/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): the GL thread is
 * the main looper, and the package name is the running activity's.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getCocos2dxPackageName() {
        return sActivity.getPackageName();
    }
}

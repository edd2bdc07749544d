/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). onCreate loads
 * the game's native library, and the "GL thread" is the main looper: runOnGLThread posts there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dlua");
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}

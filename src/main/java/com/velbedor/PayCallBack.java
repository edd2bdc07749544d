/*
 * Hands a result to one of two Lua functions, given as integer handles, on the GL thread, then
 * releases both handles (once where they are the same). A handle of 0 means no Lua function.
 */
package com.velbedor;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class PayCallBack implements SuccessFailedCallBack {
    private final int mSuccessCallBack;
    private final int mFailedCallBack;

    public PayCallBack(int successCallBack, int failedCallBack) {
        mSuccessCallBack = successCallBack;
        mFailedCallBack = failedCallBack;
    }

    @Override
    public void SuccessCallBack(String result) {
        backToLuaAndRelease(mSuccessCallBack, result);
    }

    @Override
    public void FailedCallBack(String result) {
        backToLuaAndRelease(mFailedCallBack, result);
    }

    private void backToLuaAndRelease(int functionId, String result) {
        AppsFlyerHelper.backToLua(functionId, result);
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mSuccessCallBack != 0) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mSuccessCallBack);
                }
                if (mFailedCallBack != 0 && mFailedCallBack != mSuccessCallBack) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mFailedCallBack);
                }
            }
        });
    }
}

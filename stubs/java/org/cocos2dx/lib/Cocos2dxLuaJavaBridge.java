/*
 * Stand-in for the Cocos2d-x Lua bridge (the Lua game is not rebuilt here). What the Lua side
 * would receive is logged under the tag Cocos2dxLuaJavaBridge: "call <handle> <value>" and
 * "release <handle>". Lua globals that the host side registers by name can be called, as the
 * game's scripts define them.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<String, ToIntFunction<String>> sGlobals = new HashMap<>();

    public static void registerLuaGlobalFunction(String name, ToIntFunction<String> function) {
        sGlobals.put(name, function);
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        ToIntFunction<String> function = sGlobals.get(luaFunctionName);
        if (function == null) {
            Log.d(TAG, "no Lua global " + luaFunctionName);
            return 0;
        }
        return function.applyAsInt(value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
        return 0;
    }
}

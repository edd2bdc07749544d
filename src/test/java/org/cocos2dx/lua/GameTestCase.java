package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts GoogleActivity as Android launches it and reads what the Lua side and services got. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<GoogleActivity> controller;
    protected GoogleActivity activity;

    @Before
    public void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(GoogleActivity.class, launch).create().start().resume().visible();
        activity = controller.get();
    }

    /** Messages logged under a tag, oldest first. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the Lua side received: "call <handle> <value>" and "release <handle>". */
    protected static List<String> lua() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    /** Runs the main looper until the condition holds, while background threads finish. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Lua got " + lua());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleUntilLua(String message) {
        idleUntil(() -> lua().contains(message));
    }
}

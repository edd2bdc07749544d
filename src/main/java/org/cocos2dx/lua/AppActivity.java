/*
 * Base activity of the game. onCreate keeps this activity in the static fields that the helpers
 * read, then runs initOther. Subclasses set BUILD_VERSION and channelId in their own initOther and
 * call this one last: it builds the DeviceInfo that every DeviceInfo static needs and hands the
 * NotchHelper's result to native code.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    public enum CHANNEL {
        MANOR_CHANNEL_GOOGLEPLAY(1);

        private final int id;

        CHANNEL(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static AppActivity instance = null;
    public static Context context = null;
    public static CHANNEL channelId = CHANNEL.MANOR_CHANNEL_GOOGLEPLAY;
    public static int BUILD_VERSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        initOther();
    }

    protected void initOther() {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        deviceInfo.setBuildVersion(BUILD_VERSION);

        NotchHelper notchHelper = new NotchHelper(this);
        JavaCallCPlusPlusHelper.SetNotchInfo(notchHelper.getIsNotch(), notchHelper.getNotchHeight());
    }
}

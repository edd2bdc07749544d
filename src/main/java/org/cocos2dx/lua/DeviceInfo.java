/*
 * Exposes device facts and UI services as mostly static methods: battery, memory, signal and
 * network state, device identity, locale, clipboard, dialogs and process exit. The constructor
 * stores the activity in a static field that nearly every static method relies on, so an instance
 * must be built before any of them is called. Listeners and timers write levels into static
 * fields, and the getters return those cached values instead of querying the system. Dialog
 * requests copy their arguments into static fields and post a message to a Handler, which builds
 * the dialog and sends button clicks back to Lua on the GL thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.velbedor.maxheroes.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DeviceInfo {

    private static TelephonyManager m_tm = null;
    private static BroadcastReceiver m_batteryLevelRcvr = null;

    private static WifiManager    wifiManager = null;
    /**
     * Cached signal levels on a 1 to 3 scale, written by the phone listener and the wifi timer;
     * both read as 1 until the first update arrives.
     */
    private static int            s_signalLevel = 1;
    private static int            s_wifiSignalLevel = 1;
    /**
     * Filled by initMemorySize with the rounded result of its division; 0 until that has run.
     */
    private static int            s_allMemorySize = 0;
    /**
     * Holds the level from the last battery broadcast; 0 until the first one is received.
     */
    private static int            s_batteryLevel = 0;
    private static DeviceInfo sInstance = null;
    private static Activity  mActivity = null;
    private static int       sBuildVersion;

    public DeviceInfo(Activity activity){

        sInstance = this;

        // mActivity must be set before registerBatteryReceiver, which registers through it.
        // registerDialogHandler creates a Handler bound to the calling thread's Looper, so the
        // constructor must run on a thread that has one, normally the UI thread, where the dialogs
        // are later built.
        mActivity = activity;

        m_tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        registerBatteryReceiver();

        registerSignalStrength();

        registerSignalWifi();

        registerDialogHandler();

        initMemorySize();

    }

    /**
     * Per-instance guard, so repeated startAutoGC calls on one object start only one collector
     * thread.
     */
    private boolean bStartAutoGc = false;
    public void startAutoGC()
    {
        if(!bStartAutoGc){
            Thread t=new Thread(){
                public void run(){

                    boolean isStart = true;
                    // Sleeps 200000 ms (200 s) between collections; an interrupt clears isStart
                    // and ends the thread.
                    while(isStart){
                        try {
                            Thread.sleep(200000);
                            System.gc();
                            System.out.println("App using GC--");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isStart = false;
                        }
                    }

                }
            };
            t.start();

            bStartAutoGc = true;
        }

    }

    public void initMemorySize()
    {
        String memInfoPath = "/proc/meminfo";
        String memTotalLine = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(memInfoPath), 8);
            // only the first line (MemTotal) is needed
            while ((memTotalLine=reader.readLine()) != null) {
                break;
            }
        }catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try
                {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("edward",memTotalLine);

        long mTotal = 0;
        // For a line such as "MemTotal: 3900000 kB", the text between the colon and the first 'k'
        // is trimmed to 3900000. Dividing by 1024 twice gives about 3.72, which rounds to 4.
        int begin = memTotalLine.indexOf(':');
        int end = memTotalLine.indexOf('k');
        mTotal = Integer.parseInt(memTotalLine.substring(begin +1,end).trim());

        float mb = (float)(mTotal/1024.0/1024.0);
        s_allMemorySize = Math.round(mb);
        Log.d("edward","mTotal = " + mTotal + " s_allMemorySize = " + s_allMemorySize + ", mb = " + mb);

    }

    /**
     * An instance method that returns the most recently constructed instance, so the caller must
     * already hold a reference.
     */
    public DeviceInfo getInstance()
    {
        return sInstance;
    }

    public static void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
        // current state at once. A missing "level" extra is stored as 0.
        m_batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    SetBatteryLevel(intent.getIntExtra("level", 0));
                    Log.v("111111", "+++ register BATTERY " + s_batteryLevel);
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mActivity.registerReceiver(m_batteryLevelRcvr, batteryLevelFilter);
    }

    public static void unregisterBatteryReceiver() {
        // Only valid after registerBatteryReceiver has stored a receiver in m_batteryLevelRcvr.
        mActivity.unregisterReceiver(m_batteryLevelRcvr);
    }

    public static void SetBatteryLevel(int level) {
        s_batteryLevel = level;
    }

    public static int GetBatteryLevel() {
        return s_batteryLevel;
    }
    public static int getAllMemory() { return s_allMemorySize; }
    public static void Vibrate() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    private static void registerSignalStrength() {

        // Maps each signal-strength update to a level from 1 to 3 and stores it through
        // SetSignalLevel.
        PhoneStateListener mylistener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

                String  signalInfo = signalStrength.toString();
                String[] params = signalInfo.split(" ");
                int level = 1;
                // ltedbm is read from the tenth space-separated token of the SignalStrength
                // string. dbm converts GSM ASU as -113 + 2 * asu, so asu 14 gives -85.
                int ltedbm = Integer.parseInt(params[9]);
                int asu = signalStrength.getGsmSignalStrength();
                int dbm = -113 + 2 * asu;

                // LTE uses thresholds of -90 and -95: -85 gives 3, -92 gives 2, and -95 or below
                // gives 1.
                if (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) { // lte
                    if (ltedbm > -90) {
                        level = 3;
                    } else if (ltedbm > -95) {
                        level = 2;
                    } else if (ltedbm > -100) {
                        level = 1;
                    }else
                    {
                        level = 1;
                    }

                } else if (m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA || m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                        || m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA || m_tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) { // 3G...
                    // With the four network types marked 3G, asu 14 gives dbm -85, which
                    // is not above -85, so the level is 2. A dbm of -100 or below keeps the
                    // default of 1.
                    if (dbm > -85) {
                        level = 3;
                    } else
                    if (dbm > -95) {
                        level = 2;
                    } else
                    if (dbm > -100) {
                        level = 1;
                    }

                } else {	// others...
                    // An ASU outside 0..98 keeps the default of 1. From 8 upward the level is 3, 4
                    // to 7 gives 2, and below 4 gives 1.
                    if (asu >= 0 && asu < 99)
                    {
                        if (asu >= 16)
                            level = 3;
                        else if (asu >= 8)
                            level = 3;
                        else if (asu >= 4)
                            level = 2;
                        else
                            level = 1;
                    }
                }

                super.onSignalStrengthsChanged(signalStrength);
                SetSignalLevel(level);

            }

        };
        m_tm.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private static void registerSignalWifi() {

        wifiManager = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Timer timer = new Timer();
        // After a 100 ms delay, polls the RSSI every 1000 ms on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask(){
            public void run() {
                WifiInfo winfo = wifiManager.getConnectionInfo();

                int level = winfo.getRssi();

                int sign = 1;

                // 调整信号等级
                if(level<=0&&level>=-50)
                {
                    sign = 3;
                }else
                if(level<-50&&level>=-70)
                {
                    sign = 3;
                }else
                if(level<-70&&level>=-80)
                {
                    sign = 2;
                }else
                if(level<-80&&level>=-100)
                {
                    sign = 1;
                }

                SetWifiSignalLevel(sign);
            }}, 100L, 1000L);
    }

    /**
     * The last dialog request's parameters. Each request also sends its own copy in the message,
     * and the handler reads that copy, so a request that follows before the first is handled does
     * not change the first dialog.
     */
    public static String mTitle;
    public static String mContent;
    public static String mBtn1Str;
    public static String mBtn2Str;
    /**
     * Lua function handles passed in from the bridge; each handle is released after a button click
     * so it does not stay registered.
     */
    public static int    mBtn1Callback;
    public static int    mBtn2Callback;
    public static Handler handler;

    private static void registerDialogHandler(){
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // These locals hide the static fields, so the dialog and its clicks use this
                // message's own request.
                Object[] request = (Object[]) msg.obj;
                final String mTitle = (String) request[0];
                final String mContent = (String) request[1];
                final String mBtn1Str = (String) request[2];
                final String mBtn2Str = (String) request[3];
                final int mBtn1Callback = (Integer) request[4];
                final int mBtn2Callback = (Integer) request[5];
                // what 1 builds a one-button dialog, 2 builds a two-button dialog, and any other
                // code shows a toast.
                switch (msg.what) {
                    case 1:
                    {
                        try {
                            // Button clicks arrive on the Handler's thread, so each click hands
                            // the Lua call to the GL thread with runOnGLThread.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(mTitle);
                            builder.setMessage(mContent);
                            // Not cancelable, so the dialog can only close through a button, and a
                            // Lua callback always runs.
                            builder.setCancelable(false);
                            builder.setPositiveButton(mBtn1Str, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    //执行Lua函数
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //回调用lua中的函数
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn1Callback, "");
                                            //释放lua
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                        }
                                    });

                                }
                            });
                            builder.show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 2:
                    {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(mTitle);
                            builder.setMessage(mContent);
                            builder.setCancelable(false);
                            builder.setPositiveButton(mBtn1Str, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //执行Lua函数
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //回调用lua中的函数
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn1Callback, "");
                                            //释放lua
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                            // Both handles are released whichever button is
                                            // pressed, since only one click can happen. The handle
                                            // of the button that was not pressed would otherwise
                                            // stay registered.
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn2Callback);
                                        }
                                    });

                                }
                            });
                            builder.setNeutralButton(mBtn2Str, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //执行Lua函数
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //回调用lua中的函数
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBtn2Callback, "");
                                            //释放lua
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn1Callback);
                                            // Mirrors the positive button: calls the second
                                            // callback, then releases both handles.
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(mBtn2Callback);
                                        }
                                    });

                                }
                            });
                            builder.show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                    {
                        // Only reached for message codes other than 1 and 2.
                        Toast.makeText(mActivity, "cc", Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

    }

    public static void SetWifiSignalLevel(int signalLevel) {
        s_wifiSignalLevel = signalLevel;
    }

    public static void SetSignalLevel(int signalLevel) {
        s_signalLevel = signalLevel;
    }

    public static int GetSignalLevel() {

        // Looks up connectivity through AppActivity.context rather than mActivity.
        ConnectivityManager conMan = (ConnectivityManager) AppActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bWifi= conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        // Returns the cached wifi level when wifi is connected or connecting, otherwise the cached
        // cellular level.
        return bWifi?s_wifiSignalLevel:s_signalLevel;
    }

    public static String getMachineCode(){
        // Builds a new factory on every call, then logs and returns the UUID in string form.
        DeviceUuidFactory fac = new DeviceUuidFactory(mActivity);
        String udid = fac.getDeviceUuid().toString();
        Log.e("UDID", "udid: " + udid);
        return udid;
    }

    public static boolean isDebug() {
        return false;
    }

    // 0: no network, 1: connected, 2: connected via wifi
    public static int IsNetworkAvailable(){
        // Any failed early check returns 0: no service, no network list, no active network, or an
        // unavailable active network.
        final ConnectivityManager connectivity = (ConnectivityManager)mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivity == null){
            Log.d("111", "无网络状态0！！！");
            return 0;
        }

        final NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if(info == null){
            Log.d("111", "无网络状态1！！！");
            return 0;
        }

        final NetworkInfo mNetWorkInfo = connectivity.getActiveNetworkInfo();
        if(mNetWorkInfo == null){
            Log.d("111", "无网络状态2！！！");
            return 0;
        }

        if(!mNetWorkInfo.isAvailable()){
            Log.d("111", "无网络状态3！！！");
            return 0;
        }

        int retval = 0;
        // Any network in the CONNECTED state sets the result to 1.
        for(int i=0; i<info.length; i++){

            if(info[i].getState() == NetworkInfo.State.CONNECTED){
                Log.d("111", "有网络状态1！！！");
                retval = 1;
            }
        }

        if(retval == 1) {

            // A wifi network that is only connecting also counts, so 2 can be returned while
            // another network carries the connection.
            boolean bWifi= connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

            if(bWifi) {
                Log.d("111", "有网络状态2！！！");
                retval = 2;
            }
        }

        return retval;
    }

    public static String getSimOperatorName() {
        String retval = "unknow";

        try {
            TelephonyManager telMgr = (TelephonyManager) AppActivity.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "unknow" only if the lookup throws.
            retval = telMgr.getSimOperatorName();
            return retval;
        } catch (Exception e) {
        }

        return retval;
    }

    public static String getPhoneName(){
        // Joins the product and model with a comma, as "product,model".
        return Build.PRODUCT+","+Build.MODEL;
    }

    public static String getSkPath(){
        // Builds the path as external storage root + "/Android/data/" + the package name reported
        // by Cocos2dxHelper.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + Cocos2dxHelper.getCocos2dxPackageName();
    }

    public static void ExitGame(){
        // Kills the app's own process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * An instance setter for a static field, so the value is shared across instances and read by
     * the static getBuildVersion; 0 until set.
     */
    public void setBuildVersion(int versionId){
        sBuildVersion = versionId;
    }

    public static int getBuildVersion(){
        return sBuildVersion;
    }

    public static int getChannelId(){
        return AppActivity.channelId.getId();
    }

    public static String getChannelStr(){
        return AppActivity.channelId.toString();
    }

    public static String getAppName(){
        return mActivity.getString(R.string.app_name);
    }

    public static void downloadNewVersion(String fileUrl){
        Uri uri = Uri.parse(fileUrl);
        // Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(downloadIntent);
    }

    public static String getCurrentLanguage(){
        // Traditional Chinese locales return "tw" and "zh_CN_#Hans" returns "zh".
        String localDefaultStr = Locale.getDefault().toString();

        //zh_HK_#Hant   繁体中文
        //zh_TW_#Hant   繁体中文
        if (localDefaultStr.equals("zh_TW") || localDefaultStr.equals("zh_HK") || localDefaultStr.equals("zh_HK_#Hant") || localDefaultStr.equals("zh_TW_#Hant")) {
            return "tw";
        }
        else if (localDefaultStr.equals("zh_CN_#Hans"))
        {
            return "zh";
        }

        // Other locales return only the language code, so "en_US" gives "en" and "zh_CN" without a
        // script also gives "zh".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Can be called from any thread: it only stores fields and posts message 1 with a copy of
     * them, and the dialog is built later on the handler's thread.
     */
    public static void showDialog1(String _title, String _content, String _btn1Str, int _btn1Callback)
    {
        mTitle = _title;
        mContent = _content;
        mBtn1Str = _btn1Str;
        mBtn1Callback = _btn1Callback;

        Message msg = new Message();
        msg.what = 1;
        msg.obj = new Object[] {mTitle, mContent, mBtn1Str, mBtn2Str, mBtn1Callback, mBtn2Callback};
        handler.sendMessage(msg);
    }

    public static void showDialog2(String _title, String _content, String _btn1Str, String _btn2Str, int _btn1Callback, int _btn2Callback)
    {
        mTitle = _title;
        mContent = _content;
        mBtn1Str = _btn1Str;
        mBtn2Str = _btn2Str;
        mBtn1Callback = _btn1Callback;
        mBtn2Callback = _btn2Callback;

        Message msg = new Message();
        msg.what = 2;
        msg.obj = new Object[] {mTitle, mContent, mBtn1Str, mBtn2Str, mBtn1Callback, mBtn2Callback};
        // The two-button variant sets both labels and both callbacks before posting message 2.
        handler.sendMessage(msg);
    }

    public static int copyString(String str)
    {
        final String text = str;
        // The copy runs asynchronously on the UI thread, so 1 is returned before the clipboard has
        // changed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below API 11 the older android.text.ClipboardManager is used. Newer versions set
                // a ClipData labelled "Copied Text".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                }
                else
                {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Copied Text", text);

                    clipboard.setPrimaryClip(clip);

                }
            }
        });

        return 1;
    }

    public static String getPackageName() {
        String retval = "unknow";

        try {

            // Returns "unknow" if the lookup throws, for example when mActivity is still null.
            Context context = mActivity.getApplicationContext();
            return context.getPackageName();
        } catch (Exception e) {
        }

        return retval;
    }
}

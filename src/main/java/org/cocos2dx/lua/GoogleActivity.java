/*
 * Adds Facebook sign-in, Google Play purchases, push-open reporting and delayed local
 * notifications to the game activity. Most features are static entry points that take integer
 * callback handles from the Lua side. initOther creates the billing helper, the analytics helpers
 * and the Facebook login manager, then hands over to the parent's setup. Login and purchase
 * results come back through onActivityResult, which routes them to the Facebook callback manager
 * or to the billing helper. Delayed notifications are either queued at once as unique WorkManager
 * jobs or held in a static map, queued on every pause and cancelled on resume.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.velbedor.AppsFlyerHelper;
import com.velbedor.FirebaseHelper;
import com.velbedor.GPBHelper;
import com.velbedor.NotificationSetUtil;
import com.velbedor.PauseAction;
import com.velbedor.PayCallBack;
import com.velbedor.PushDataCache;
import com.velbedor.PushWorker;
import com.velbedor.maxheroes.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.up.ads.UPAdsSdk;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends AppActivity {

    /**
     * Shared by all static billing entry points; it is null until initOther runs and again after
     * onDestroy, so every static caller checks it first.
     */
    public static GPBHelper gpbHelper;
    /**
     * Joined to the external storage root and the package name to form the expansion-file
     * directory.
     */
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Keyed by notification name, so a second type-1 registration with the same name replaces the
     * first; nothing here ever removes entries, so each one is queued again on every pause. Lua
     * adds entries from its own thread while pauses and resumes read them, hence a concurrent map.
     */
    static private Map<String, PauseAction> mPauseMap = new ConcurrentHashMap<String, PauseAction>();


    @Override
    protected void initOther() {

        BUILD_VERSION = 1;
        channelId = CHANNEL.MANOR_CHANNEL_GOOGLEPLAY;


        gpbHelper = new GPBHelper(this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"); //gpbHelper - Google Play Helper
        FirebaseHelper.InitFirebaseHelper(this);
        AppsFlyerHelper.AppsFlyerInit(this);

        Intent intent = getIntent();
        // Runs the overridden setIntent on the launch intent, so a launch from a notification is
        // reported, but only if setOpenByNotice has already stored a non-zero handle.
        setIntent(intent);//notify maybe has push_id

        //检查推送权限
        NotificationSetUtil.CheckNotificationSetting(this);

        // Must run before any loginForFacebook call, because a login that needs the UI reports
        // only through the callback registered here.
        initFacebookLogin();//init facebook login

        // The parent's setup runs last, after every helper above exists.
        super.initOther();
    }

    /**
     * facebook
     * <p>
     * 退出Facebook账号
     */
    public static void facebookLogout(final int loginSuccessCallBack, final int loginFailedCallBack) {
        // Only clears the SDK's current login; the Lua side gets no result from this call.
        LoginManager.getInstance().logOut();
    }

    /**
     * Holds the pending login request; each outcome calls it once and then nulls it, so a late or
     * repeated SDK callback is ignored. A new loginForFacebook call overwrites any earlier pending
     * request.
     */
    static private PayCallBack facebookLoginCallback = null;

    public static void loginForFacebook(final int loginSuccessCallBack, final int loginFailedCallBack) {
        facebookLoginCallback = new PayCallBack(loginSuccessCallBack, loginFailedCallBack);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored token that has not expired is returned at once as userId/token JSON, without
        // opening the login UI.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            if (facebookLoginCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", accessToken.getUserId());
                    jsonObject.put("token", accessToken.getToken());
                } catch (Exception e) {
                }
                facebookLoginCallback.SuccessCallBack(jsonObject.toString());
                facebookLoginCallback = null;
            }
        } else {
            // Otherwise the result arrives later: onActivityResult forwards it to callbackManager,
            // which calls the callback registered in initFacebookLogin.
            LoginManager.getInstance().logInWithReadPermissions(instance, Arrays.asList("public_profile"));
        }
    }

    public static boolean OpenFacebookPage(String facebookStr, String pageOrGroup) {

        String facebookId = String.format("fb://%s/%s", pageOrGroup, facebookStr);

        try {
            instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookId)));
        } catch (Exception e) {
            Log.e("OpenFacebookPage", "Open facebook failed: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Created once in initFacebookLogin; onActivityResult feeds activity results into it.
     */
    private static CallbackManager callbackManager = null;

    private void initFacebookLogin() {

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("facebook", "login success.");
                        if (facebookLoginCallback != null) {

                            // Builds the same userId/token JSON as the already-logged-in shortcut,
                            // so Lua sees one format either way; a JSON error is swallowed and
                            // leaves those keys missing.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("userId", loginResult.getAccessToken().getUserId());
                                jsonObject.put("token", loginResult.getAccessToken().getToken());
                            } catch (Exception e) {
                            }
                            facebookLoginCallback.SuccessCallBack(jsonObject.toString());
                            facebookLoginCallback = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("facebook", "login cancel.");
                        if (facebookLoginCallback != null) {
                            facebookLoginCallback.FailedCallBack("login cancel.");
                            facebookLoginCallback = null;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("facebook", "login exception." + exception.getMessage());
                        if (facebookLoginCallback != null) {
                            facebookLoginCallback.FailedCallBack("login exception.");
                            facebookLoginCallback = null;
                        }
                    }
                });

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by fully qualified class name and logs the result.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    //支付返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the Facebook manager only while a login is pending.
        if (facebookLoginCallback != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // A null helper sends every result to the parent. With a helper present, only results
        // carrying its request code are handled, and any other request code reaches neither the
        // helper nor the parent.
        if (gpbHelper == null || gpbHelper.RequestCode() == requestCode) {
            // Pass on the activity result to the helper for handling
            if (gpbHelper == null || !gpbHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (gpbHelper != null){
                Log.d("IAP", "onActivityResult handled by IABUtil.");
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    //GooglePlay支付
    public static void buyForGooglePlay(String productId, String orderId, float price, final int paySuccessCallBack,
                                        final int payFailedCallBack) {
        // Built before the check so the failure branch can report through the same object.
        final PayCallBack payCallBack = new PayCallBack(paySuccessCallBack, payFailedCallBack);
        // Until billing setup reports success, a purchase shows a toast on the UI thread and Lua
        // gets an immediate failure.
        if (gpbHelper != null && gpbHelper.getInitResult()) {
            Log.d("IAP", "Call buyForGooglePlay. productId : " + productId + " , orderId : " + orderId);
            gpbHelper.buy(productId, orderId, price, payCallBack);
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Problem setting up In-app Billing.", Toast.LENGTH_SHORT).show();
                }
            });
            payCallBack.FailedCallBack("In-app Billing init failed.");
        }
    }

    //从游戏获取支付回调
    public static void SetPayCompleteCallBackUrl(String strUrl) {
        Log.d("IAP", "set pay complete call back url : " + strUrl);
        // After onDestroy nulls the helper, the URL is silently dropped.
        if (gpbHelper != null) {
            gpbHelper.SetPayCompleteCallBackUrl(strUrl);
        }
    }

    //获取支付
    public static void getPayInfo(final int callback) {
        Log.d("IAP", "Call CheckInventory.");
        // The same handle is passed as both the success and the failure callback, so one Lua
        // function receives either outcome; if the helper is null, nothing is called back.
        PayCallBack payCallBack = new PayCallBack(callback, callback);
        if (gpbHelper != null) {
            gpbHelper.CheckInventory(payCallBack);
        }

    }


    //快速戳摸超过时间发通知
    public static void setOnPauseAction(String _info) {
        Log.d("IAP", "setOnPauseTime");
        try {
            // Expects name, time, des, title and type. For example, type 0 with time 30 queues a
            // notification 30 minutes out right away, while type 1 only stores it for onPause. A
            // missing key or malformed JSON drops the request with a log line and no callback, and
            // any other type value is ignored.
            JSONObject _jsoninfo = new JSONObject(_info);
            String _name = _jsoninfo.getString("name");
            double _time = _jsoninfo.getDouble("time");
            String _des = _jsoninfo.getString("des");
            String _title = _jsoninfo.getString("title");
            int type = _jsoninfo.getInt("type");
            if (type == 0) {
                addwork(_time, _name, _title, _des);
            } else if (type == 1) {
                PauseAction mPause = new PauseAction(_time, _name, _title, _des);
                mPauseMap.put(_name, mPause);
            }
        } catch (JSONException e) {
            Log.e("IAP", "setOnPauseAction dropped: " + e.getMessage());
        }
    }

    public static void getFirebaseToken(int changeCallBack) {
        FirebaseHelper.setFirebaseTokenChange(changeCallBack);
    }


    public static void cleanOnPauseAction() {
        // Cancels all of the app's WorkManager work, not just notification jobs, and leaves
        // mPauseMap untouched, so type-1 entries are queued again on the next pause.
        WorkManager.getInstance().cancelAllWork();
    }

    /**
     * Lua handle that setIntent calls when the app is opened from a notification; 0 means no
     * callback.
     */
    static private int m_OpenNoticeId = 0;

    public static void setOpenByNotice(int _functionId) {
        m_OpenNoticeId = _functionId;
    }

    /**
     * For versionCode 12 this returns <external root>/Android/obb/<package>/main.12.<package>.obb,
     * but only when external storage is mounted and that directory exists; otherwise, or if
     * package info can't be read, it returns an empty string. The file itself is not checked.
     */
    static String getAPKExpansionFilePath() {
        String packageName = "";
        PackageInfo pInfo;

        try {
            packageName = context.getPackageName();
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return "";
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            if (expPath.exists()) {
                return expPath + File.separator + "main." + pInfo.versionCode + "." + packageName + ".obb";
            }
        }

        return "";
    }


    public static void sendNotification(String _title, String _body, PendingIntent _pendingIntent) {
        String channelId = GoogleActivity.context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(GoogleActivity.context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(_title)
                        .setContentText(_body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(_pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) GoogleActivity.context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Android O required:  Since Android 8.0 you must register your app's notification channels with the system before posting any notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each call replaces the notification this method showed before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    public void openBackToLua(final int functionId, final String result) {
        if (functionId != 0) {
            // Posts the Lua call to the GL thread instead of making it on the caller's thread; a
            // handle of 0 drops the result.
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, result);
                }
            });
        }
    }

    static public void addwork(double _time, String _name, String _title, String _des) {
        // Truncates toward zero, so a time of 2.9 minutes becomes a 2-minute delay.
        long _ltime = (long) _time;
        try {
            PauseAction mPause = new PauseAction(_time, _name, _title, _des);

            OneTimeWorkRequest backwork =
                    new OneTimeWorkRequest.Builder(PushWorker.class)
                            .setInitialDelay(_ltime, TimeUnit.MINUTES)
                            .addTag(_name)
                            .build();
            // Unique work named _name with REPLACE restarts the delay whenever the same name is
            // added again, which is how onPause refreshes type-1 entries.
            WorkContinuation mWork = WorkManager.getInstance()
                    .beginUniqueWork(_name, ExistingWorkPolicy.REPLACE, backwork);
            // The record is stored under the request's id before the job is enqueued, so it exists
            // before the job can run; if the write throws, nothing is enqueued.
            PushDataCache.getSingleton().writeFile(instance, backwork.getId().toString(), mPause);
            Log.d("PushWorker", "add work id is :" + backwork.getId().toString());
            mWork.enqueue();
        } catch (IOException e) {
            Log.e("PushWorker", "writePushFile is filed");
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        if (intent.getExtras() != null) {
            String _type = "";
            if (intent.hasExtra("google.message_id")) {
                _type = "server";
            } else if (intent.hasExtra("TimePush")) {
                _type = "local";
            }

            if (!_type.isEmpty()) {
                AppsFlyerHelper.AppsFlyerOpenByPush();
                openBackToLua(m_OpenNoticeId, _type);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UPAdsSdk.onApplicationResume();

        //关掉快速戳摸
        if (!mPauseMap.isEmpty()) {
            for (PauseAction pauseAction : mPauseMap.values()) {
                WorkManager.getInstance().cancelUniqueWork(pauseAction.getName());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UPAdsSdk.onApplicationPause();
        Log.d("PushWorker", "onPause");
        //开启快速戳摸
        if (!mPauseMap.isEmpty()) {
            // Queues every stored action again; REPLACE restarts each timer from this pause.
            for (PauseAction pauseAction : mPauseMap.values()) {
                addwork(pauseAction.getTime(), pauseAction.getName(), pauseAction.getTitle(), pauseAction.getDes());
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("PushWorker", "onDestroy");
        super.onDestroy();

        // Once the helper is nulled, later static billing calls fall into their null checks; a
        // purchase then gets the init-failure path.
        if (gpbHelper != null) {
            gpbHelper.disposeIabHelper();
            gpbHelper = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    //GooglePaly获取价格
    public float getPriceByProductId(String productId)
    {
    	// The integer from the Lua global is divided by 100, so 499 yields 4.99f.
    	int price = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getPriceByProductIdForGoogle",productId);//调用Lua代码获取商品价格
		return price / 100.0f;
    }

    public static void payFinish(final int cleanSuccessCallBack,
            final int cleanFailedCallBack) {
        PayCallBack payCallBack = new PayCallBack(cleanSuccessCallBack, cleanFailedCallBack);
        // Nothing is called back once billing has been torn down.
        if (gpbHelper != null) {
            gpbHelper.CleanPurchase(payCallBack);
        }
    }

}

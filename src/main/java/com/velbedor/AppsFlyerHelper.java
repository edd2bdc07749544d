/*
 * Connects a Cocos2d-x Lua game to the AppsFlyer SDK. Static methods send attribution and in-app
 * events, and one method reports device identifiers back to Lua. AppsFlyerInit must run first
 * because it stores the Context in m_context, which every event method and the identifier lookup
 * dereference. Results reach Lua through backToLua, which moves to the GL thread and calls a Lua
 * function by its integer handle.
 */
package com.velbedor;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class AppsFlyerHelper {
	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Set only by AppsFlyerInit and shared by every later call; it is null until then.
     */
    private static Context m_context = null;

    public static void AppsFlyerInit(Context context) {
        Log.d("AppsFlyerHelper", "AppsFlyerInit");
        // The listener only logs what the SDK reports; conversion and open-attribution data never
        // reach Lua.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyerHelper", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyerHelper", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyerHelper", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyerHelper", "error onAttributionFailure : " + errorMessage);
            }
        };
		// Assigned before AppsFlyerOpen runs below, because that call reads m_context.
		m_context = context;
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(context);
		AppsFlyerOpen();
    }
	
    public static void AppsFlyerRevenueEvent(float price,String orderId,String productId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_content_id", productId);
        AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_purchase", eventValue);
    }
	
	public static void AppsFlyerCancelRevenueEvent(float price,String orderId,String productId) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// A cancellation is sent as negated revenue under the custom cancel_purchase event, so a
		// price of 4.99 is reported as -4.99.
		eventValue.put("af_revenue", -1.0f * price);
		eventValue.put("af_order_id", orderId);
        eventValue.put("af_content_id", productId);
        AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "cancel_purchase", eventValue);
    }

    /**
     * The login, open and push-open events send an empty value map, so only the event name tells
     * them apart.
     */
    public static void AppsFlyerLogin() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_login", eventValue);
    }
	
    public static void AppsFlyerOpen() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_re_engage", eventValue);
    }

	public static void AppsFlyerOpenByPush() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_opened_from_push_notification", eventValue);
    }

	public static void TrackingEvent(String eventName, String jsonStr){
		try{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// Each value is read with getString, so {"level":5} is sent as level="5". Malformed
			// JSON, or a null m_context, is caught and the event is dropped without logging.
			JSONObject jsonObject = new JSONObject(jsonStr); 
			Iterator<String> itr = jsonObject.keys();
			while(itr.hasNext()){
				String key = itr.next();
				
				String value = jsonObject.getString(key);
				
				eventValue.put(key,value);
			}
			AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), eventName, eventValue);
		}
		catch(Exception e)
        {
        }
	}

	public static void getAppsFlyerDatas(final int _callBack)
	{
		Log.d("AppsFlyerHelper","getAppsFlyerDatas");
		// Each call creates its own single-thread executor, which keeps the blocking
		// advertising-ID lookup off the caller's thread and is shut down once that task ends.
		ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					try {
						String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_context);
						jsonObject.put("appsFlyerID", appsFlyerId);

						try {
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
							// On success, Lua receives a JSON object holding appsFlyerID and
							// userID, where userID is the advertising ID.
							jsonObject.put("userID", adInfo.getId());

							// ANDROID_ID is only logged and is not added to the result.
							String android_id = Settings.System.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);

							Log.d("AppsFlyerHelper","AppsFlyerId:" + appsFlyerId + ", AdvertisingId:" + adInfo.getId() + ",ANDROID_ID:" + android_id);
							backToLua(_callBack, jsonObject.toString());
						} catch (IOException e) {
							backToLua(_callBack, "");
						} catch (GooglePlayServicesNotAvailableException e) {
							backToLua(_callBack, "");
						} catch (GooglePlayServicesRepairableException e) {
							backToLua(_callBack, "");
						}
					} catch (Exception e) {
						backToLua(_callBack, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		singleThreadExecutor.shutdown();
	}

	/**
	 * A handle of 0 means no Lua callback, and the result is discarded. The call is posted to the
	 * GL thread, where the Lua state runs. This method never releases the handle.
	 */
	public static void backToLua(final int functionId,final String result)
    {
        if (functionId != 0)
        {
            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, result);
                }
            });
        }
    }

}

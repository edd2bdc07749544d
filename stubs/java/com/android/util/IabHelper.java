/*
 * Stand-in for Google Play in-app billing (the store is not rebuilt here). It answers unpaid:
 * setup succeeds, a purchase flow starts the store's screen for a result, and only a RESULT_OK
 * result carrying purchase data and its signature (which only a test supplies) makes a purchase.
 * What was bought and not consumed is owned, kept in the app's SharedPreferences; consuming
 * something not owned fails. Listeners are answered on the main looper.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String TAG = "IabHelper";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences mOwned;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;
    private int mRequestCode;
    private String mPurchasingSku;

    /**
     * The public key is ignored, so no purchase signature is ever checked. The sample helper of
     * the same name verifies each purchase's signature against this key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mOwned = ctx.getSharedPreferences("iab_owned_purchases", Context.MODE_PRIVATE);
    }

    /**
     * Nothing is bound, so setup always reports success. The sample helper connects to the billing
     * service and reports failure when it cannot.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Purchase of " + mPurchasingSku + " is in progress.");
        }
        mPurchaseListener = listener;
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        Log.d(TAG, "store screen for " + sku + ", payload " + extraData);
        // A plain ACTION_BUY intent is started. The sample helper instead asks the billing service
        // for a buy intent and starts it as an IntentSender.
        act.startActivityForResult(new Intent(ACTION_BUY).putExtra("productId", sku)
                .putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(-1005, resultCode == Activity.RESULT_OK
                    ? "No purchase data." : "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, signature);
            mOwned.edit().putString(purchase.getSku(), new JSONObject()
                    .put("data", purchaseData).put("sign", signature).toString()).commit();
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                try {
                    for (Object record : mOwned.getAll().values()) {
                        JSONObject owned = new JSONObject((String) record);
                        inventory.addPurchase(new Purchase(owned.getString("data"), owned.getString("sign")));
                    }
                } catch (JSONException e) {
                    listener.onQueryInventoryFinished(new IabResult(-1002, "Bad inventory."), null);
                    return;
                }
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : toConsume) {
                    if (purchase != null && mOwned.contains(purchase.getSku())) {
                        mOwned.edit().remove(purchase.getSku()).commit();
                        results.add(new IabResult(0, "Consumed " + purchase.getSku() + "."));
                    } else {
                        results.add(new IabResult(8, "Item not owned."));
                    }
                }
                listener.onConsumeMultiFinished(toConsume, results);
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        mPurchaseListener = null;
    }
}

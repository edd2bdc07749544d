/*
 * Wraps Google Play in-app billing by subclassing IabHelper, and reports each result to the caller
 * through a SuccessFailedCallBack. The constructor starts setup. CheckInventory needs setup to
 * have succeeded, and then returns the owned purchases as a JSON array string. buy runs the
 * purchase flow and returns the new purchase the same way. CleanPurchase consumes whatever
 * m_purchases holds, and both the purchase listener and the inventory listener fill that list.
 * Each callback field holds one pending caller and is set to null once it fires, so a caller is
 * answered once and a newer call replaces an older one that is still pending.
 */
package com.velbedor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.google.gson.JsonArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBHelper  extends IabHelper {
	/**
	 * Passed to launchPurchaseFlow. RequestCode() exposes it so the hosting activity can recognize
	 * the matching activity result.
	 */
	private static final int requestCode = 6666;

	float price = 0;
	String productId = "";
	String orderId = "";
	Inventory inventory;
	/**
	 * Purchases waiting to be consumed. A finished purchase or a successful inventory query
	 * replaces the contents, both on the UI thread; worker threads only read it.
	 */
	List<Purchase> m_purchases = new ArrayList<Purchase>();
	/**
	 * Each of these three fields is answered by exactly one flow: inventory check, purchase, or
	 * consume.
	 */
	private SuccessFailedCallBack checkCallBack = null;
	private SuccessFailedCallBack successFailedCallBack = null;
	private SuccessFailedCallBack cleanCallBack = null;
	String strPayCompleteCallBackUrl;
	
	/**
	 * Starts as this object. After disposeIabHelper sets it to null, buy, CheckInventory and
	 * CleanPurchase hit a NullPointerException, which their generic catch blocks absorb.
	 */
	IabHelper mHelper = this;
	public int RequestCode() {
		return requestCode;
	}
	Context mContext;
	
	/**
	 * Setup finishes asynchronously. Until OnIabSetup reports success this stays false, so a
	 * CheckInventory call made right after construction answers with an empty string.
	 */
	boolean IAPSetupResult;
	public GPBHelper(Context ctx, String base64PublicKey) {
		super(ctx, base64PublicKey);
		mContext =  ctx;
		IAPSetupResult = false;
		Init();
	}
	String LogTag = "IAP";
	
	public void SetPayCompleteCallBackUrl(String strUrl)
	{
		this.strPayCompleteCallBackUrl = strUrl;
	}
	
	public void CheckInventory(SuccessFailedCallBack callBack){
		checkCallBack = callBack;
		// If setup has not succeeded, the caller gets SuccessCallBack("") at once instead of
		// waiting.
		if(IAPSetupResult){
	        ((Activity)mContext).runOnUiThread( new Runnable(){
	            public void run(){
	            	try{
	            		mHelper.queryInventoryAsync(new QueryInventoryFinished());
	            	}catch (IabAsyncInProgressException e) {
	            		if (checkCallBack != null) {
	            			checkCallBack.SuccessCallBack("");
	            			checkCallBack = null;
	            		}
	            		e.printStackTrace();
	            	}catch (Exception e) {
	            		if (checkCallBack != null) {
	            			checkCallBack.SuccessCallBack("");
	            			checkCallBack = null;
	            		}
	            	}
	    		}
	        });
		}else{
			if (checkCallBack != null) {
    			checkCallBack.SuccessCallBack("");
    			checkCallBack = null;
    		}
		}
	}
	
	public void disposeIabHelper(){
	    // The null check, together with the reset below, makes a second dispose call do nothing.
	    if (mHelper != null) {
	    	try{
	    		mHelper.dispose();
            }catch (IabAsyncInProgressException e) {
            	e.printStackTrace();
            }catch (Exception e) {
            	
            }
	    	mHelper = null;
	    }
	}	
	
	public boolean getInitResult(){
		return IAPSetupResult;
	}
	
	public void Init() {
		startSetup( new OnIabSetup());
	}
	
	/**
	 * _orderId goes to launchPurchaseFlow as its extra data argument. The outcome arrives later in
	 * OnIabPurchaseFinished, or at once through FailedCallBack if launching throws.
	 */
	public void buy(String _productId, String _orderId, float _price, SuccessFailedCallBack callBack){
		
		price = _price;
		successFailedCallBack = callBack;
		
		try {
			mHelper.launchPurchaseFlow((Activity)mContext, _productId, requestCode, new OnIabPurchaseFinished(), _orderId);
		}
		catch (IabAsyncInProgressException e) {
			Log.d( LogTag, "call launchPurchaseFlow failed." + e.getMessage());
			if (successFailedCallBack != null) {
				successFailedCallBack.FailedCallBack(e.getMessage());
				successFailedCallBack = null;
			}
		}
		catch (Exception e) {
			Log.d( LogTag, "unknow error.");
			if (successFailedCallBack != null) {
				successFailedCallBack.FailedCallBack("");
				successFailedCallBack = null;
			}
		}
	}
	
	/**
	 * strPayCompleteCallBackUrl must already be set. The method posts the URL-encoded purchase
	 * JSON and signature with tag=1, and returns true only when the reply parses as JSON with
	 * integer field success equal to 1. A reply that cannot be parsed, or lacks that field, yields
	 * false.
	 */
	public boolean VerifyDeveloperPayload(Purchase purchase) {
		boolean result = false;
		
		String content = URLEncoder.encode(purchase.getOriginalJson());
		String sign = URLEncoder.encode(purchase.getSignature());
		
		String resultStr = HTTPHelper.getHttpResult(strPayCompleteCallBackUrl, String.format("contentData=%s&sign=%s&tag=%d",content,sign,1), "POST", null);
		Log.d( LogTag, "VerifyDeveloperPayload result : " + resultStr);
		JSONObject jResult;
		try {
			jResult = new JSONObject(resultStr);
			int isSuccess = jResult.getInt("success");
			Log.d( LogTag, "VerifyDeveloperPayload isSuccess : " + isSuccess);
			result = isSuccess == 1;
		} catch(Exception e) {
			Log.e(LogTag, "Could not parse verifyDeveloperPayload result to JSON: " + resultStr);
            e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * When the flow brings back a purchase, m_purchases is reset to just that purchase before the
	 * result is checked, so a later CleanPurchase consumes it. A flow that brings none, such as a
	 * cancel, leaves the list as it was.
	 */
	public class OnIabPurchaseFinished implements OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult _result, Purchase _purchase) {
			final Purchase purchase = _purchase;
			if (_purchase != null) {
				m_purchases.clear();
				m_purchases.add(_purchase);
			}

			if (_result.isFailure()) {
				Log.d(LogTag, "Purchasing Result: " + _result);
				if (successFailedCallBack != null) {
					successFailedCallBack.FailedCallBack(_result.getMessage());
					successFailedCallBack = null;
				}
			} else {
				// The JSON is built on a new thread, so SuccessCallBack runs on that thread, not
				// the UI thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						String content = URLEncoder.encode(purchase.getOriginalJson());
						String sign = URLEncoder.encode(purchase.getSignature());
						JsonArray jArray = new JsonArray();
						try {
							JSONObject jPurchasesObject = new JSONObject();
							jPurchasesObject.put("data", content);
							jPurchasesObject.put("sign", sign);
							jPurchasesObject.put("productId", purchase.getSku());
							jPurchasesObject.put("orderId", purchase.getOrderId());
							// Gson's add(String) stores a JSON string, so the result looks like
							// ["{\"data\":\"...\",\"sign\":\"...\",\"productId\":\"...\",\"orderId\":\"...\"}"],
							// one string element per purchase. data and sign stay URL-encoded
							// inside it.
							jArray.add(String.valueOf(jPurchasesObject));
						} catch (JSONException e) {
							e.printStackTrace();
							if (successFailedCallBack != null) {
								successFailedCallBack.FailedCallBack("PurchaseFinished : json structure failed!");
								successFailedCallBack = null;
							}
						}
						// If the JSON step failed, FailedCallBack has already fired and set the
						// field to null, so success is not reported as well.
						if (successFailedCallBack != null) {
							successFailedCallBack.SuccessCallBack(jArray.toString());
							successFailedCallBack = null;
						}
					}
				};
				thread.start();
			}
		}
	}
	
	/**
	 * If m_purchases is empty, nothing runs and cleanCallBack never fires. A launch failure is
	 * logged and reported through FailedCallBack.
	 */
	public void CleanPurchase(SuccessFailedCallBack callBack){
		cleanCallBack = callBack;
		
		if (!m_purchases.isEmpty()) {
			// The thread only posts the consume call to the UI thread. A copy of the whole
			// m_purchases list is consumed in one consumeAsync call, so later changes to the list
			// don't reach the consume.
			Thread thread = new Thread() {
				@Override
				public void run() {
					((Activity)mContext).runOnUiThread(new Runnable() {
			            public void run() {
			            	try {
			            		mHelper.consumeAsync(new ArrayList<Purchase>(m_purchases), new OnConsumeMultiFinished());
							}
							catch (IabAsyncInProgressException e) {
								Log.d(LogTag, "Call consumenAsync failed." + e.getMessage());
								if (cleanCallBack != null) {
									cleanCallBack.FailedCallBack(e.getMessage());
									cleanCallBack = null;
								}
							}
			            	catch (Exception e) {
			            		Log.d( LogTag, "unknow error.");
								if (cleanCallBack != null) {
									cleanCallBack.FailedCallBack("");
									cleanCallBack = null;
								}
							}
						}
			        });
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Handles a single consume: on success it removes the SKU from the cached inventory, then
	 * reports the SKU or the error message.
	 */
	public class OnConsumeFinished implements OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase _purchase, IabResult _result) {
			if (_result.isSuccess()) {
				Log.d( LogTag, "Consume success.");
				if (inventory != null) {
					synchronized (this) {
						inventory.erasePurchase(_purchase.getSku());
					}
				}
				
				if (cleanCallBack != null) {
					cleanCallBack.SuccessCallBack(_purchase.getSku());
					cleanCallBack = null;
				}
			} else {
				Log.d( LogTag, "Consume failed.");
				if (cleanCallBack != null) {
					cleanCallBack.FailedCallBack(_result.getMessage());
					cleanCallBack = null;
				}
			}
		}
	}
	
	public class OnConsumeMultiFinished implements OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> consumePurchases, List<IabResult> results) {
		    // results is read by the same index as consumePurchases. Because cleanCallBack is set
		    // to null after its first use, only the first item's outcome reaches the caller; later
		    // items are only logged and erased from the inventory.
		    for ( int i = 0 ; i < consumePurchases.size(); i++) {
		        Purchase purchase = consumePurchases.get(i);
		        IabResult result = results.get(i);
		        if (result.isSuccess()) {
                    Log.d( LogTag, "Consume success." + purchase.getSku());
                    if (inventory != null) {
                        synchronized (this) {
                            inventory.erasePurchase(purchase.getSku());
                        }
                    }
                    
                    if (cleanCallBack != null) {
                        cleanCallBack.SuccessCallBack(purchase.getSku());
                        cleanCallBack = null;
                    }
                    }else {
                    Log.d( LogTag, "Consume failed." + result.getMessage());
                    if (cleanCallBack != null) {
                        cleanCallBack.FailedCallBack(result.getMessage());
                        cleanCallBack = null;
                    }
                }
		    }
		}
	}
	
	public class OnIabSetup implements OnIabSetupFinishedListener {
		@Override
		public void onIabSetupFinished(IabResult result) {
			// On failure IAPSetupResult stays false, so every later CheckInventory answers with an
			// empty string.
			if (!result.isSuccess()) {
				Log.d( LogTag, "Problem setting up In-app Billing: " + result);
			} else {
				Log.d( LogTag, "Init In-app Billing success.");
				IAPSetupResult = true;
			}
		}
	}
	
	public class QueryInventoryFinished implements QueryInventoryFinishedListener {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// A failed query is reported as success with an empty string.
			if(result.isFailure()){
				if (checkCallBack != null) {
	    			checkCallBack.SuccessCallBack("");
	    			checkCallBack = null;
	    		}
				Log.d( LogTag, "QueryInventory failed." + result.getMessage());
			}else{
				Log.d( LogTag, "QueryInventory success.");
				inventory = inv;
				// Cleared and refilled here, on the UI thread where the other listeners change it
				// too, so the list ends up holding exactly the owned purchases.
				m_purchases.clear();
				m_purchases.addAll(inventory.getAllPurchases());
				if (inventory.getAllPurchases().isEmpty()) {
					if (checkCallBack != null) {
		    			checkCallBack.SuccessCallBack("");
		    			checkCallBack = null;
		    		}
				} else {
					Thread thread = new Thread() {
						@Override
						public void run() {
							List<Purchase> purchases = inventory.getAllPurchases();
							JsonArray jArray = new JsonArray();
							for (int i = 0; i < purchases.size(); i++ ) {
								Purchase _purchase = purchases.get(i);
								String originalJson = URLEncoder.encode(_purchase.getOriginalJson());
								String signature = URLEncoder.encode(_purchase.getSignature());
								try {
									JSONObject jPurchasesObject = new JSONObject();
									jPurchasesObject.put("data", originalJson);
									jPurchasesObject.put("sign", signature);
									jPurchasesObject.put("productId",_purchase.getSku());
									jPurchasesObject.put("orderId", _purchase.getOrderId());
									jArray.add(String.valueOf(jPurchasesObject));
								} catch(JSONException e) {
				            		e.printStackTrace();
				            		if (checkCallBack != null) {
				            			checkCallBack.SuccessCallBack("");
				            			checkCallBack = null;
				            		}
								}
							}
							// Fires once with every owned purchase, encoded in the same
							// per-element string format as a single purchase.
							if(!m_purchases.isEmpty() &&checkCallBack != null){
								checkCallBack.SuccessCallBack(jArray.toString());
								checkCallBack = null;
							}
						}
					};
					
					thread.start();
				}
			}
		}
	}
	/**
	 * Posted through runOnUiThread so the Toast is shown from the UI thread.
	 */
	public void ShowToastMsg(final String content) {
		((Activity)mContext).runOnUiThread( new Runnable(){
			public void run() {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

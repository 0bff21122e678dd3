/*
 * Pays through Google Play: it makes sure KLGooglePlayBuyMgr is set up, asks the pay server to
 * create an order for the product, then buys that product under the returned order id. Buy and
 * server outcomes are mapped onto the OnPayListener, with code -1 and an empty message for
 * failures not coming from the server. The loading shown while the order is created is hidden
 * before the buy starts or the failure is reported.
 */
package com.braroza;

import android.app.Activity;

import com.braroza.openapi.KalaPayInfo;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import org.json.JSONObject;

public class KLOverseaPayHandler extends KLPayHandler {

	@Override
	public void pay(final Activity activity, final KalaPayInfo payInfo, final OnPayListener listener) {
		final KLGooglePlayBuyMgr googlePlayBuyMgr = ((KLOverseaAppHandler)KLClient.getInstance().getAppHandler()).getGooglePlayBuyMgr();
		// Setup runs only until it succeeds; later payments go straight to order creation.
		if(!googlePlayBuyMgr.hasSetup()){
			googlePlayBuyMgr.startSetup(activity, new KLGooglePlayBuyMgr.OnSetupListener() {
				@Override
				public void onSuccess() {
					createOrder(activity, payInfo, listener);
				}
			});
		}else{
			createOrder(activity, payInfo, listener);
		}
	}
	
	private void createOrder(final Activity activity,final KalaPayInfo payInfo, final OnPayListener listener){
		final KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		final KLOverseaAppHandler appHandler = (KLOverseaAppHandler)KLClient.getInstance().getAppHandler();
		commonUiHandler.showLoading(activity,  appHandler.getString(R.string.charge_creating_order));
		String url = ApiUrlDef.getPayApiUrl() + "googlePlay/createOrder";
		HttpRequestExt request = new HttpRequestExt(url);
		// Only the product id is sent; the server assigns the order.
		request.setParam("productId", payInfo.getProductId());
		request.post(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				commonUiHandler.hideLoading();
				// The server's data.vouchCode becomes the order id passed to buy and later to
				// onPaySuccess. A reply without data makes no order, so the pay fails.
				JSONObject data = objResult == null ? null : objResult.optJSONObject("data");
				if (data == null) {
					listener.onPayFail(-1, "");
					return;
				}
				// A missing vouchCode yields an empty string, which is still used as the order id.
				final String orderId = data.optString("vouchCode");
				// The payer's callback info is passed through with the product id.
				appHandler.getGooglePlayBuyMgr().buy(activity, orderId, payInfo.getProductId(), payInfo.getCallbackInfo(), new KLGooglePlayBuyMgr.OnBuyListener() {
					@Override
					public void onSuccess() {
						KLLog.d("Call onPaySuccess, orderId="+orderId);
						listener.onPaySuccess(orderId, "");
					}
					
					@Override
					public void onFail() {
						KLLog.d("Call onPayFail");
						// A failed buy always reports code -1 with an empty message.
						listener.onPayFail(-1, "");
					}
				});
			}

			@Override
			public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
				// The server's error code and message go to the listener unchanged.
				super.onError(requestId, errorCode, message, objResult);
				commonUiHandler.hideLoading();
				listener.onPayFail(errorCode, message);
			}
		});
	}

}

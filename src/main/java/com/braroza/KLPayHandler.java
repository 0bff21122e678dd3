/*
 * Payment requests and their response handling. getLeftCoin posts the configured coin type to the
 * pay API and hands the returned balance to the caller's listener. PayResponseListener turns a pay
 * response into OnPayListener callbacks: success passes orderId and clientParam, an error goes to
 * both the app handler and the listener, and a cancel is reported as a failure with code 0.
 */
package com.braroza;

import android.app.Activity;
import android.content.Context;

import com.braroza.openapi.KalaPayInfo;
import com.braroza.openapi.listener.GetLeftCoinListener;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import org.json.JSONObject;

public class KLPayHandler {
	OnPayListener mPayListener = null;
	
	public void pay(final Activity activity, KalaPayInfo kalaPayInfo, final OnPayListener listener) {
		return;
	}
	
	public void getLeftCoin(final GetLeftCoinListener listener) {
		String beginUrl = ApiUrlDef.getPayApiUrl() + "order/getLeftGolds";
		HttpRequestExt request = new HttpRequestExt(beginUrl);
		// The coin type comes from the shared data handler, so it selects which balance the server
		// reports.
		request.setParam("coinType", KLClient.getInstance().getDataHandler().getCoinType());
		
		request.post(new AbsResponseListener() {
			
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				if(null != listener) {
					// optInt yields 0 when leftKCoin is missing or not numeric, so the listener
					// receives 0 rather than an error.
					listener.onGetLeftCoin(objResult.optInt("leftKCoin"));
				}
			}
		});
	}
	
	public static class PayResponseListener extends AbsResponseListener
	{
		private Context mContext;
		private OnPayListener mListener;
		
		public PayResponseListener(Context context, OnPayListener listener)
		{
			mContext = context;
			mListener = listener;
			setNeedNotice(true);
		}
		
		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			String clientParam = objResult.optString("clientParam");
			String orderId = objResult.optString("orderId");
			// Unlike onError and onCancel there is no null check here, so a successful response
			// needs a non-null listener; missing fields arrive as empty strings.
			mListener.onPaySuccess(orderId, clientParam);
		}
		
		@Override
		public void onError(int requestId, int errorCode, String strDescription, JSONObject resultJson) {
			// The app handler sees the error before the caller's listener is told of the failure.
			KLClient.getInstance().getAppHandler().handleBraroZaError(mContext, errorCode, strDescription);
			if(null != mListener) {
				mListener.onPayFail(errorCode, strDescription);
			}
		}
		
		public void onCancel(int requestId) { 
			super.onCancel(requestId);
			if(null != mListener) {
				mListener.onPayFail(0, "User Cancel.");
			}
		}
	}
}

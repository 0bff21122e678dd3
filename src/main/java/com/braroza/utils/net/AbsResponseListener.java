/*
 * Base callback for a short HTTP request. Subclasses must implement onSuccess. The default error,
 * timeout and network-break handlers log the event and, when a context is set, show UI through the
 * shared common UI handler. AbstShortConnect copies its context, URL, loading flag and notice flag
 * into the listener, so these handlers act on that request's settings. The timeout and
 * network-break prompts show a confirm dialog: the positive button calls retryRequest on the
 * originating request, and any other button goes to onCancel.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.content.DialogInterface;

import com.braroza.KLClient;
import com.braroza.R;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLLog;

import org.json.JSONObject;

public abstract class AbsResponseListener {
	private Context mContext = null;
	/**
	 * Used only in log messages; it holds the request's url object, copied in by
	 * AbstShortConnect.initLisener.
	 */
	private Object mUrl = null;
	private boolean mNeedLoading = false;
	private boolean mNeedNotice = false;	// 需要提示网络错误的或者提示loding

	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setUrl(Object url) {
		mUrl = url;
	}
	
	public void setNeedLoading(boolean needLoading) {
		mNeedLoading = needLoading;
	}

	public void setNeedNotice(boolean needNotice) {
		mNeedNotice = needNotice;
	}
	
	public abstract void onSuccess(int requestId, JSONObject objResult);

	public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
		KLLog.e(AbstShortConnect.TAG, "onError url:" + mUrl
				+ ", requestId:" + requestId + ", errorCode:" + errorCode
				+ ", message:" + message);
		
		// Without a context the error is only logged. hideLoading runs before showTip so the
		// loading indicator does not stay over the tip.
		if (mContext != null) {
			KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
			commonUiHandler.hideLoading();
			commonUiHandler.showTip(mContext, message);
		}
	}

	public void onTimeout(final int requestId, final AbstShortConnect request) {
		KLLog.e(AbstShortConnect.TAG, "onTimeout url:" + mUrl + ", requestId:" + requestId);
		
		// Prompts only when the request asked for loading or notices; a silent request just logs
		// its timeout.
		if (mContext != null && (mNeedNotice || mNeedLoading)) {
			KLLog.e(AbstShortConnect.TAG, "onTimeout mContext:" + mContext
					+ ", mNeedLoading:" + mNeedLoading);
			
			KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
			
			// A per-request message set through setTimeoutMsg wins; when it is null the
			// request_timeout string resource is used.
			String timeoutMsg = request.mTimeoutMsg;
			if(timeoutMsg == null) {
				timeoutMsg = KLClient.getInstance().getAppHandler().getResources().getString(R.string.request_timeout);
			}
			
			commonUiHandler.showConfirm(mContext, timeoutMsg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						request.retryRequest();
					} else {
						onCancel(requestId);
					}
				}
			});
		}
	}
	
	/**
	 * The default only logs. Subclasses can override it to react when the user declines a retry.
	 */
	public void onCancel(int requestId) {
		KLLog.e("GameCenter", "onCancel url:" + mUrl + ", requestId:" + requestId);
	}

	public boolean onNetBreak(final int requestId,final AbstShortConnect request) {
		KLLog.e("GameCenter", "onNetBreak mNeedNotice:" + mNeedNotice + ", requestId:" + requestId);
		
		if (mContext != null && (mNeedNotice || mNeedLoading)) {
			KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
			String msg = KLClient.getInstance().getDataHandler().getApplication().getString(R.string.string_network_broken);
			commonUiHandler.showConfirm(mContext, msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						request.retryRequest();
					} else {
						onCancel(requestId);
					}
				}
			});
		}
		// Returns true whether or not a dialog was shown.
		return true;
	}
}

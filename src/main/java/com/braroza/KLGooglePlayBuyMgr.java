/*
 * Runs Google Play in-app purchases through IabHelper. startSetup connects to the store, then
 * delivers every owned but unconsumed purchase one at a time. buy launches a purchase flow that
 * carries the order id and app parameter as developer payload, and onActivityResult passes the
 * result to IabHelper so mPurchaseFinishedListener fires. Every finished purchase goes to
 * deliverGoods, which posts the signature and receipt to the payment server and consumes the item
 * once the server answers. buy needs a successful startSetup first, and onDestroy releases the
 * helper.
 */
package com.braroza;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import java.util.List;

import li.muhammada.android.vending.billing.IabHelper;
import li.muhammada.android.vending.billing.IabResult;
import li.muhammada.android.vending.billing.Inventory;
import li.muhammada.android.vending.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 内购管理
 */
public class KLGooglePlayBuyMgr {

	/**
	 * Used for dialogs, loading and the request context. Both startSetup and buy overwrite it, so
	 * later callbacks show their UI on the most recent activity.
	 */
	private Activity mActivity;
	/**
	 * Non-null from startSetup until a setup failure or onDestroy resets it; hasSetup reports
	 * exactly this.
	 */
	private IabHelper mHelper;
	/**
	 * Order id of the purchase started by the latest buy. Only a delivered purchase whose payload
	 * carries the same id triggers mListener.onSuccess.
	 */
	private String mOrderId;
	private OnBuyListener mListener;

	/**
	 * Bound to the thread that constructs the manager. The setup worker thread posts deliveries
	 * and the setup listener through it, so they run on that thread rather than the worker.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Monitor the setup worker waits on while one replayed purchase is being delivered; the
	 * delivery listener notifies it.
	 */
	private Object mObject = new Object();

	/**
	 * Request code passed to launchPurchaseFlow, so handleActivityResult can recognise the result
	 * of this flow.
	 */
	static final int RC_REQUEST = 10001;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			KLLog.d("Purchase finished: " + result + ", purchase: "
					+ purchase);

			// Only tells the user; processing continues below
			if (mHelper == null)
				KLClient.getInstance().getCommonUiHandler()
						.showTip(mActivity, "The billing helper has been disposed");

			if (result.isFailure()) {
				// -1005: user cancelled, no dialog
				if (result.getResponse() != -1005) {
					String msg = "Error purchasing: " + result;
					resultBuyFail(msg);
				}
				return;
			}

			// A successful purchase is handed to deliverGoods with no listener, because only the
			// setup replay needs to know when a delivery ends.
			String msg = KLClient.getInstance().getAppHandler().getString(R.string.charge_delivering);
			KLClient.getInstance().getCommonUiHandler().showLoading(mActivity, msg);
			
			deliverGoods(purchase, null);
		}
	};

	/**
	 * 购买指定商品
	 * 
	 * 
	 * @param activity
	 *            推送付费消息的活动
	 * @param orderId
	 *            订单号
	 * @param sku
	 *            商品ID
	 */
	public void buy(Activity activity, String orderId, String sku, String appParameter, OnBuyListener listener) {
		mActivity = activity;
		mOrderId = orderId;
		mListener = listener;
		// Example: buy(a, "A1", sku, "x", l) sends the payload
		// {"orderId":"A1","appParameter":"x"}, which deliverGoods later parses back from the
		// purchase.
		JSONObject paramsJsonObject = new JSONObject();
		try {
			paramsJsonObject.put("orderId", mOrderId);
			paramsJsonObject.put("appParameter", appParameter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mHelper is only assigned in startSetup, so buy must come after a setup that succeeded.
		mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, paramsJsonObject.toString());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KLLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// IabHelper returns false for results it did not start; those are only logged.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			KLLog.d("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * 是否已经连接Google
	 */
	public boolean hasSetup() {
		return mHelper != null;
	}

	/**
	 * 连接Google商店
	 */
	public void startSetup(final Activity activity, final OnSetupListener listener) {
		mActivity = activity;

		// 第一步，连接Google商店
		mHelper = new IabHelper(activity, null);
		mHelper.enableDebugLogging(KLClient.getInstance().getDataHandler().isDebug());
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				KLClient.getInstance().getCommonUiHandler().hideLoading();

				// 连接google商店失败
				if (!result.isSuccess()) {
					KLClient.getInstance().getCommonUiHandler().hideLoading();
					KLLog.d("Problem setting up in-app billing: " + result);
					// With the helper cleared, hasSetup turns false. The failure dialog's button
					// calls mListener.onFail only if an earlier buy set a listener.
					mHelper = null;

					String msg = KLClient.getInstance().getAppHandler().getResources()
							.getString(R.string.googleplay_unsupported);
					resultBuyFail(msg);
					return;
				}

				// 第二步，检查上次的采购
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
						KLLog.d("onQueryInventoryFinished call.");

						if (result.isFailure() && mHelper == null) {
							KLLog.e("Query inventory was error.");
						} else {
							KLLog.d("Query inventory was successful.");
							// 交付未交付的商品，逐个同步确认订单
							new Thread() {
								@Override
								public void run() {
									List<String> listPurchase = inv.getAllOwnedSkus();
									for (int i = 0; i < listPurchase.size(); i++) {
										final String SKU_GAS = listPurchase.get(i);
										final Purchase gasPurchase = inv.getPurchase(SKU_GAS);
										if (gasPurchase != null) {
											mHandler.post(new Runnable() {
												public void run() {
													deliverGoods(gasPurchase, new DeliverGoodsListener() {
														public void onFinished() {													
															synchronized (mObject) {
																mObject.notifyAll();
															}
														}
													});
												}
											});
											// 等待本次交付完成后再处理下一个
											try {
												synchronized (mObject) {
													// Sleeps until the posted delivery's onFinished
													// calls notifyAll, so purchases are verified and
													// consumed strictly one after another.
													mObject.wait();
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
									// Runs once every owned SKU has been processed; an empty
									// inventory reaches this at once.
									if (listener != null) {
										mHandler.post(new Runnable() {
											public void run() {
												listener.onSuccess();
											}
										});
									}
									super.run();
								}
							}.start();
						}
					}
				});
			}
		});
	}

	/**
	 * Returns false only for a null purchase. True means a verification request was sent, not that
	 * delivery succeeded.
	 */
	public boolean deliverGoods(final Purchase purchase, final DeliverGoodsListener listener) {

		KLClient.getInstance().getCommonUiHandler().hideLoading();

		final KLAppHandler appHandler = KLClient.getInstance().getAppHandler();
		if (purchase == null) {
			return false;
		} else {
			KLLog.d("verify Purchase:" + purchase);
			String orderId = "";
			String strOriginalJson = purchase.getOriginalJson();
			String appParameter = "";
			
			// 将订单号写入原始JSON的developerPayload
			try {
				JSONObject originalJson = new JSONObject(strOriginalJson);
				// The developer payload must be the JSON written by buy; otherwise parsing throws
				// and the fields below keep their empty defaults.
				JSONObject paramsJson = new JSONObject(purchase.getDeveloperPayload());
				appParameter = paramsJson.optString("appParameter");
				orderId = paramsJson.optString("orderId");
				// The server receives the receipt with developerPayload replaced by the bare order
				// id, e.g. "A1". If parsing fails, the untouched receipt and an empty appParameter
				// are sent.
				originalJson.put("developerPayload", orderId);
				strOriginalJson = originalJson.toString();			
			} catch (Exception e) {
				e.printStackTrace();
			}

			String url = ApiUrlDef.getPayApiUrl() + "googlePlay/receiveResult";
			HttpRequestExt request = new HttpRequestExt(url);
			request.setParam("sign", purchase.getSignature());
			request.setParam("notifyData", strOriginalJson);
			request.setParam("appParameter", appParameter);
			
			// 显示Loading
			request.setContext(mActivity);

			String loadingText = appHandler.getString(R.string.charge_delivering);
			request.setNeedLoading(true, loadingText);

			String timeoutMsg = appHandler.getString(R.string.charge_timeout);
			request.setTimeoutMsg(timeoutMsg);
			
			// Copied into a final local so the consume callback can compare it with mOrderId,
			// which a later buy may have changed.
			final String currentOrderId = orderId;

			// 发起请求
			request.post(new AbsResponseListener() {

				@Override
				public void onSuccess(int requestId, JSONObject objResult) {
					// 签名验证成功，消化Consume
					KLClient.getInstance().getCommonUiHandler().showLoading(mActivity, "");

					// Consuming only after the server confirms lets the same SKU be bought again.
					// A purchase left unconsumed is found by the next startSetup inventory query
					// and delivered again.
					mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							if (purchase != null) {
								KLLog.d("Consumption finished. Purchase: " + purchase.toString() + ", result: "
										+ result);
							}

							KLClient.getInstance().getCommonUiHandler().hideLoading();

							if (listener != null) {
								listener.onFinished();
							}

							KLLog.d("Pay success and try callback, listener=" + mListener + ", orderId="
									+ mOrderId + ", developerPayload=" + purchase.getDeveloperPayload());

							// 充值成功，执行回调
							if (mListener != null && mOrderId != null && mOrderId.equals(currentOrderId)) {
								KLLog.d("Is current call, start callback");
								mListener.onSuccess();
								((KLOverseaAppHandler)KLClient.getInstance().getAppHandler()).lithientTrackSale();
								((KLOverseaAppHandler)KLClient.getInstance().getAppHandler()).appsFlyerPurchase(mActivity);
							}
						}
					});
				}

				@Override
				public void onError(int requestId, int errorCode, final String message, JSONObject objResult) {

					// 签名验证失败
					if (objResult != null) {
						// 消化Consume
						mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								resultBuyFail(message);
								if (listener != null) {
									listener.onFinished();
								}
							}
						});
					}
				}

				@Override
				public void onTimeout(int requestId, AbstShortConnect request) {
					// Timeout and cancel leave the purchase unconsumed and only release a waiting
					// setup replay.
					super.onTimeout(requestId, request);
					if (listener != null) {
						listener.onFinished();
					}
				}

				@Override
				public void onCancel(int requestId) {
					super.onCancel(requestId);
					if (listener != null) {
						listener.onFinished();
					}
				}

			});
		}
		return true;
	}

	/**
	 * Failures appear as a dialog, and the caller's onFail runs only when the user clicks it.
	 * Nothing is shown before any activity has been set.
	 */
	private void resultBuyFail(String msg) {
		if (mActivity != null) {
			KLClient.getInstance().getCommonUiHandler().showDialog(mActivity, null, msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if(mListener != null){
						mListener.onFail();
					}
				}
			});
		}
	}

	/**
	 * 使用后调用，释放IabHelper
	 */
	public void onDestroy() {
		KLLog.d("Destroying helper.");
		// The helper is cleared only if dispose does not throw.
		if (mHelper != null) {
			try {
				mHelper.dispose();
				mHelper = null;
			} catch (Exception ex) {
				KLLog.e(ex.getMessage());
			}
		}
	}

	/**
	 * 支付回调
	 */
	public interface OnBuyListener {
		public void onSuccess();
		public void onFail();
	}

	/**
	 * Lets the setup replay learn that one delivery has ended, whatever its outcome.
	 */
	private interface DeliverGoodsListener {
		void onFinished();
	}

	public interface OnSetupListener {
		void onSuccess();
	}

}

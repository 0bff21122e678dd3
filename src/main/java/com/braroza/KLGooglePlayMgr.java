/*
 * Runs a Google Play in-app billing flow driven by JS requests through IabHelper. init loads saved
 * unfinished purchases, sets up the helper and queries inventory for a JSON array of SKUs; the
 * inventory listener sends product details to JS, consumes the first owned product, or else
 * resumes saved purchases. A bought purchase is consumed, pushed onto a stack that is serialized
 * to a file, and posted with its signature to the pay server. A server reply pops the stack top
 * and rewrites the file. The activity must forward onActivityResult so the purchase flow can
 * finish.
 */
package com.braroza;

import android.content.Intent;

import com.braroza.ui.KLCommonUiHandler;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.plugins.KLJsRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import li.muhammada.android.vending.billing.IabHelper;
import li.muhammada.android.vending.billing.IabResult;
import li.muhammada.android.vending.billing.Inventory;
import li.muhammada.android.vending.billing.Purchase;
import li.muhammada.android.vending.billing.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLGooglePlayMgr {
	/**
	 * Set by each init and buy; every listener reports to the latest request, so a new request
	 * redirects replies for a flow still pending.
	 */
	KLJsRequest mJsRequest = null;
	/**
	 * Request code handed to launchPurchaseFlow; the helper matches results forwarded through
	 * onActivityResult against it.
	 */
	static final int RC_REQUEST = 10001;
	IabHelper mHelper;
	/**
	 * Null until an inventory query succeeds; getAvailableProducts sends an error and returns an
	 * empty array while it is null.
	 */
	Inventory myInventory;

	/**
	 * Consumed purchases the server has not yet answered, with the last consumed on top. Only init
	 * assigns it, and it is saved after every push and pop so it outlives the process.
	 */
	private Stack<Purchase> mUnFinishPurchaseList;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			KLLog.d("Inside mGotInventoryListener");
			// The error has already been sent to JS inside the check, so only the loading UI is
			// cleared here.
			if (hasErrorsAndUpdateInventory(result, inventory)) {
				KLClient.getInstance().getCommonUiHandler().hideLoading();
				KLLog.e("hasErrorsAndUpdateInventory");
				return;
			}

			KLLog.d("Query inventory was successful.");
			myInventory = inventory;
			// Products reach JS before any owned purchase is consumed.
			JSONArray arr = getAvailableProducts();
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.SUCCES, arr.toString());
			// 检测SKU_GAS是否被消费,如果没有消费掉,执行
			for (int i = 0; i < arr.length(); i++) {
				String SKU_GAS;
				try {
					SKU_GAS = arr.getJSONObject(i).optString("productId");
					// Only the first owned SKU in product order is consumed before returning, and
					// the saved stack is not resumed in this pass; with A and B both owned, only A
					// is consumed and posted with isLastTime false.
					Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
					if (gasPurchase != null) {
						mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//如有未完成的购买,则继续完成该订单
			if (mUnFinishPurchaseList.size() > 0) {
				// Posts the stack top as a resumed purchase; each success chains to the next top
				// until the stack is empty.
				verifyDeveloperPayload(mUnFinishPurchaseList.peek(), true);
			} else {
				KLClient.getInstance().getCommonUiHandler().hideLoading();
			}
		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			KLLog.d("Purchase finished: " + result + ", purchase: " + purchase);
			// onDestroy nulls the helper, so a result arriving afterwards only reports an error.
			if (mHelper == null) {
				mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "The billing helper has been disposed");
				return;
			}
			//如有失败,则直接返回
			if (result.isFailure()) {
				// IABHELPER_USER_CANCELLED(-1005):用户取消
				if (result.getResponse() != -1005) {
					// A user cancel skips this branch and returns with no reply to JS.
					String msg = "Error purchasing: " + result;
					mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, msg);
					KLClient.getInstance().getCommonUiHandler()
							.showDialog(mJsRequest.getActivity(), msg);
				}
				return;
			}
			
			//显示支付中
			String msg =  KLClient.getInstance().getAppHandler()
					.getString(R.string.charge_paying);
			// This loading stays shown until verifyDeveloperPayload hides it or consumption fails.
			KLClient.getInstance().getCommonUiHandler()
					.showLoading(mJsRequest.getActivity(), msg);
			// Consume the purchase
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (purchase != null) {
				KLLog.d("Consumption finished. Purchase: " + purchase.toString() + ", result: " + result);
			}
			// A success with a null purchase neither stacks nor posts anything.
			if (result.isSuccess()) {
				if (purchase != null) {
					// 存起来
					mUnFinishPurchaseList.push(purchase);
					// Saved before posting, so a failed post or a killed process leaves the
					// purchase on file for the next init to resume.
					savePurchaseList(mUnFinishPurchaseList);
					verifyDeveloperPayload(purchase, false);
				}
			} else {
				KLClient.getInstance().getCommonUiHandler().hideLoading();
				// A purchase whose consumption fails is never stacked, so it is not posted.
				mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Error while consuming: " + result);
			}
		}
	};

	/**
	 * The order id goes in as developer payload; the result returns through onActivityResult to
	 * mPurchaseFinishedListener.
	 */
	public void buy(KLJsRequest jsRequest, String orderId, String sku) {
		mJsRequest = jsRequest;
		if (mHelper == null) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Billing plugin was not initialized");
		} else {
			mHelper.launchPurchaseFlow(mJsRequest.getActivity(), sku, RC_REQUEST, mPurchaseFinishedListener, orderId);
		}
	}

	public void init(KLJsRequest jsRequest, String json) {
		mJsRequest = jsRequest;
		// Must precede any listener use; a file that cannot be read yields null here.
		mUnFinishPurchaseList = getPurchaseList();
		KLLog.d("init helper...");
		
		//显示Loading
		KLClient.getInstance().getCommonUiHandler().showLoading(mJsRequest.getActivity());

		// 初始化
		mHelper = new IabHelper(mJsRequest.getActivity(), null);
		mHelper.enableDebugLogging(KLClient.getInstance().getDataHandler().isDebug());
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					KLLog.d("Problem setting up in-app billing: " + result);
					String msg = KLClient.getInstance().getAppHandler().getResources()
							.getString(R.string.googleplay_unsupported);
					mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, msg);
					return;
				}
				// The query result goes to mGotInventoryListener, which sends products and resumes
				// pending work.
				List<String> list = getSkus(json);
				mHelper.queryInventoryAsync(true, list, mGotInventoryListener);
			}
		});
	}

	/**
	 * Each element is read with optString; JSON that fails to parse yields an empty list, so
	 * ["a","b"] gives [a, b] and "x" gives [].
	 */
	public List<String> getSkus(String json) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				String value = arr.optString(i);
				list.add(value);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private String getSerializePath() {
		String path = KLClient.getInstance().getDataHandler().getPackageDir() + "/GooglePlayPurchases.txt";
		return path;

	}

	private Stack<Purchase> getPurchaseList() {
		String path = getSerializePath();
		File purchaseFile = new File(path);
		// No file means no pending purchases, so an empty stack is used.
		if (purchaseFile.exists()) {
			return SerializeTool.read(path);
		}
		return new Stack<Purchase>();
	}

	private void savePurchaseList(Stack<Purchase> purchaseList) {
		String path = getSerializePath();
		SerializeTool.save(purchaseList, path);
	}

	/**
	 * Each SkuDetails becomes one element via toJson; a JSONException ends the loop, reports the
	 * error to JS, and returns the elements added so far.
	 */
	public JSONArray getAvailableProducts() {
		JSONArray jsonSkuList = null;
		if (myInventory == null) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Billing plugin was not initialized");
			jsonSkuList = new JSONArray();
		} else {
			List<SkuDetails> skuList = myInventory.getAllProducts();
			jsonSkuList = new JSONArray();
			try {
				for (SkuDetails sku : skuList) {
					KLLog.d("SKUDetails: " + "Title: " + sku.getTitle());
					jsonSkuList.put(sku.toJson());
				}
			} catch (JSONException e) {
				mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, e.getMessage());
			}
		}
		return jsonSkuList;
	}


	/**
	 * Shares the init listener, so a successful query here also resends products, consumes an
	 * owned SKU or resumes saved purchases.
	 */
	public void getProductDetails(List<String> skus) {
		if (mHelper == null) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Billing plugin was not initialized");
		} else {
			KLLog.d("Beginning Sku(s) Query!");
			mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
		}
	}


	/**
	 * The first element of data is the SKU, looked up in the last queried inventory.
	 */
	public void consumePurchase(JSONArray data) throws JSONException {
		if (mHelper == null) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Did you forget to initialize the plugin?");
		} else {
			String sku = data.getString(0);
			Purchase purchase = myInventory.getPurchase(sku);
			if (purchase != null) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, sku + " is not owned so it cannot be consumed");
			}
		}
	}

	/**
	 * Returns true once the error is sent to JS; on false the inventory is stored.
	 */
	private Boolean hasErrorsAndUpdateInventory(IabResult result, Inventory inventory) {
		if (result.isFailure()) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "Failed to query inventory: " + result);
			return true;
		}
		if (mHelper == null) {
			mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.ERROR, "The billing helper has been disposed");
			return true;
		}
		myInventory = inventory;
		return false;
	}

	/**
	 * Results with other request codes are left alone by the helper; nothing is done before init
	 * or after onDestroy.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KLLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (mHelper == null) {
			return;
		}
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			KLLog.d("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Hides loading and posts the purchase signature and original JSON to the pay server.
	 * isLastTime marks a purchase resumed from the saved stack; only a null purchase returns
	 * false.
	 */
	public boolean verifyDeveloperPayload(final Purchase p, final boolean isLastTime) {
		KLClient.getInstance().getCommonUiHandler().hideLoading();
		final KLAppHandler appHandler = KLClient.getInstance().getAppHandler();
		final KLCommonUiHandler commonUiHandler = KLClient.getInstance().getCommonUiHandler();
		if (p == null) {
			return false;
		} else {
			KLLog.d("verify Purchase:" + p.toString());
			
			//提交到后台服务器
			String url = ApiUrlDef.getPayApiUrl() + "googlePlay/receiveResult";
			HttpRequestExt request = new HttpRequestExt(url);
			request.setParam("sign", p.getSignature());
			request.setParam("notifyData", p.getOriginalJson());
			request.setRequestId(mJsRequest.getRequestId());
			request.setContext(mJsRequest.getActivity());
			//显示发放中....
			String loadingText = appHandler.getString(R.string.charge_delivering);
			// Resumed purchases show their own delivering text.
			if(isLastTime){
				loadingText = appHandler.getString(R.string.charge_lasttime_delivering);
			}
			request.setNeedLoading(true, loadingText);
			
			//购买超时....
			String timeoutMsg = appHandler.getString(R.string.charge_timeout);
			request.setTimeoutMsg(timeoutMsg);
			request.post(new AbsResponseListener() {
				@Override
				public void onSuccess(int requestId, JSONObject objResult) {
					// Popped before branching, so both paths see the stack without this purchase.
					popPurchase();
					if(isLastTime){
						KLLog.d("isLastTime:"+isLastTime+", purchase:"+p.getOriginalJson());
						String msg = appHandler.getString(R.string.charge_deliver_succ);
						commonUiHandler.showTip(mJsRequest.getActivity(), msg);//显示发放成功
						// Chains one post at a time; an error stops the chain, leaving the rest
						// for a later query.
						if(mUnFinishPurchaseList.size() > 0){
							//递归
							Purchase anotherPurchase = mUnFinishPurchaseList.peek();
							verifyDeveloperPayload(anotherPurchase, isLastTime);
						}
					}else{//正常的购买流程
						//发送购买结果给JS
						mJsRequest.sendResultToJs(KLJsRequest.ResultStatus.SUCCES, objResult.toString());
						((KLOverseaAppHandler)KLClient.getInstance().getAppHandler()).lithientTrackSale();
						((KLOverseaAppHandler)KLClient.getInstance().getAppHandler()).appsFlyerPurchase(mJsRequest.getActivity());
					}
				}

				// A reply without a body keeps the purchase stacked and on file for a later
				// resume; one with a body drops it.
				@Override
				public void onError(int requestId, int errorCode, String message,
						JSONObject objResult) {
					// 返回错误消息
					commonUiHandler.showDialog(mJsRequest.getActivity(), message);
					//服务器检验过...才pop
					if(objResult != null){
						popPurchase();
					}
					return;
				}

				// Removes the current top whatever purchase was posted; pop on an empty stack
				// throws EmptyStackException.
				private void popPurchase() {
					//取出已提交的purchase
					Purchase p = mUnFinishPurchaseList.pop();
					KLLog.d("Pop Purchase:"+p.toString());
					savePurchaseList(mUnFinishPurchaseList);
				}
			});
			return true;
		}
	}

	/**
	 * If dispose throws, mHelper is not nulled because the assignment follows it inside the try.
	 */
	public void onDestroy() {
		KLLog.d("Destroying helper.");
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
	 * Java object serialization to and from a file; errors are printed and swallowed, so a failed
	 * save keeps the old file and a failed read returns null.
	 */
	private static class SerializeTool {
		public static <T extends Serializable> void save(T obj, String path) {
			try {
				FileOutputStream fs = new FileOutputStream(path);
				ObjectOutputStream os = new ObjectOutputStream(fs);
				os.writeObject(obj);
				os.flush();
				os.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public static <T extends Serializable> T read(String path) {
			try {
				FileInputStream fs = new FileInputStream(path);
				ObjectInputStream ois = new ObjectInputStream(fs);
				// Unchecked cast; a file holding another type fails with ClassCastException at the
				// caller's assignment.
				T obj = (T) ois.readObject();
				ois.close();
				return obj;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
}

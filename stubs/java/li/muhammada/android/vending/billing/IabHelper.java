// Stand-in for the Google Play in-app billing helper (IabHelper of the billing v3 sample, kept in
// li.muhammada.android.vending.billing). There is no Play Store here. Setup succeeds; queries
// return the products asked for with placeholder details and the purchases not yet consumed; a
// purchase flow ends unpaid (the user cancelled in the store) unless a test has called
// setPaidForTest(true). Answers come on the main looper, as the real helper's do.
package li.muhammada.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String TAG = "IabHelper";

	/**
	 * Set only by a test: purchase flows then end paid.
	 */
	private static boolean sPaid = false;
	/**
	 * What the store says the user owns: purchases not yet consumed, by SKU, for every helper.
	 */
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static int sOrderCount = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is not used: no purchase is signed here, and the pay server checks them.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * Test hook: true makes every later purchase flow end paid; false (the default) unpaid.
	 */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Test hook: back to unpaid, with nothing owned.
	 */
	public static void resetForTest() {
		synchronized (sOwned) {
			sPaid = false;
			sOwned.clear();
		}
	}

	/**
	 * Test hook: the purchases the store still lists as owned (not consumed).
	 */
	public static List<Purchase> ownedForTest() {
		synchronized (sOwned) {
			return new ArrayList<Purchase>(sOwned.values());
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Reports success at once without binding any billing service; the sample's helper binds to
	 * the Play billing service and reports a failure when billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * The inventory holds the owned purchases and, with querySkuDetails, details of the owned
	 * SKUs and of moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		synchronized (sOwned) {
			for (Purchase p : sOwned.values()) {
				inv.addPurchase(p);
			}
		}
		if (querySkuDetails) {
			List<String> skus = inv.getAllOwnedSkus();
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) {
						skus.add(sku);
					}
				}
			}
			for (String sku : skus) {
				inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, sku));
			}
		}
		logDebug("Querying inventory: " + inv.getAllOwnedSkus());
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(
						new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	/**
	 * No store screen opens: the flow ends at once. Unpaid, the store answers that the user
	 * cancelled. Paid (a test's call), the purchase carries extraData as its developer payload and
	 * is owned until consumed; an owned SKU cannot be bought again.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		// The sample's helper throws IllegalStateException when it is used before setup has
		// finished or while another async operation runs; no method here checks either.
		logDebug("Launching purchase flow for " + sku);
		Purchase purchase = null;
		IabResult result;
		synchronized (sOwned) {
			if (sOwned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item");
			} else if (!sPaid) {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Problem purchashing item.");
			} else {
				try {
					++sOrderCount;
					JSONObject json = new JSONObject();
					json.put("orderId", "standin." + sOrderCount);
					json.put("packageName", act.getPackageName());
					json.put("productId", sku);
					json.put("purchaseTime", System.currentTimeMillis());
					json.put("purchaseState", 0);
					json.put("developerPayload", extraData);
					json.put("purchaseToken", "token." + sOrderCount);
					// The signature is left empty and never checked; the sample's helper verifies
					// each purchase's signature against the public key and fails those that do not
					// match.
					purchase = new Purchase(ITEM_TYPE_INAPP, json.toString(), "");
					sOwned.put(sku, purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
				}
			}
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	/**
	 * No store screen was opened, so no activity result is the helper's: always false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Consumes an owned purchase (matched by its token); one not owned fails with ITEM_NOT_OWNED.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		synchronized (sOwned) {
			Purchase owned = sOwned.get(purchase.getSku());
			if (owned != null && owned.getToken().equals(purchase.getToken())) {
				sOwned.remove(purchase.getSku());
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
			}
		}
		final IabResult finalResult = result;
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	/**
	 * Nothing is released or marked disposed here; the sample's helper unbinds its service
	 * connection.
	 */
	public void dispose() {
		logDebug("Disposing.");
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}
}

// Stand-in for the in-app billing helper's Purchase (li.muhammada.android.vending.billing): one
// purchase as the store describes it in JSON, with its signature. Serializable, as the SDK keeps
// unsettled purchases in a file.
package li.muhammada.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Purchase implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}

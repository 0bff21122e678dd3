// Stand-in for the in-app billing helper's SkuDetails (li.muhammada.android.vending.billing): the
// store's details of one product. With no store here they are placeholders: the SKU is the title
// and description, the price is 0.99 USD.
package li.muhammada.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mSku;
	private final String mJson;

	SkuDetails(String itemType, String sku) {
		mSku = sku;
		JSONObject o = new JSONObject();
		try {
			o.put("productId", sku);
			o.put("type", itemType);
			o.put("price", "$0.99");
			o.put("price_amount_micros", 990000);
			o.put("price_currency_code", "USD");
			o.put("title", sku);
			o.put("description", sku);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		mJson = o.toString();
	}

	String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mSku;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject(mJson);
	}
}

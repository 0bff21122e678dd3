// Stand-in for the Centili carrier-billing SDK's PurchaseRequest (c.mpayments.android): the API
// key, the client id and the language of one purchase.
package c.mpayments.android;

public class PurchaseRequest {
	private final String mApiKey;
	private String mClientId;
	private String mLanguageCode;

	public PurchaseRequest(String apiKey) {
		mApiKey = apiKey;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setLanguageCode(String languageCode) {
		mLanguageCode = languageCode;
	}

	@Override
	public String toString() {
		return "apiKey=" + mApiKey + ", clientId=" + mClientId + ", language=" + mLanguageCode;
	}
}

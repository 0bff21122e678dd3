// Stand-in for the Centili carrier-billing SDK's PurchaseListener (c.mpayments.android): how a
// purchase ended.
package c.mpayments.android;

public interface PurchaseListener {
	void onPurchaseCanceled(PurchaseResponse response);

	void onPurchaseFailed(PurchaseResponse response);

	void onPurchasePending(PurchaseResponse response);

	void onPurchaseSuccess(PurchaseResponse response);
}

// Stand-in for the Centili carrier-billing SDK's PurchaseResponse (c.mpayments.android): the
// answer to one purchase; its caller reads nothing from it.
package c.mpayments.android;

public class PurchaseResponse {
	PurchaseResponse() {
	}
}

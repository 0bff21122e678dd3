// Stand-in for the Centili carrier-billing SDK's PurchaseManager (c.mpayments.android). There is no
// carrier billing here: every purchase ends unpaid (failed) through the attached listener, on the
// main looper, unless a test has called setPaidForTest(true). Each purchase started is logged
// under the tag "PurchaseManager".
package c.mpayments.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PurchaseManager {
	private static PurchaseListener sListener;
	/**
	 * Set only by a test: purchases then end paid.
	 */
	private static boolean sPaid = false;

	/**
	 * Test hook: true makes every later purchase end paid; false (the default) unpaid.
	 */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public static void attachPurchaseListener(PurchaseListener listener) {
		sListener = listener;
	}

	public static void startPurchase(PurchaseRequest request, Activity activity) {
		Log.d("PurchaseManager", "startPurchase(" + request + ")");
		final PurchaseListener listener = sListener;
		final boolean paid = sPaid;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					listener.onPurchaseSuccess(new PurchaseResponse());
				} else {
					listener.onPurchaseFailed(new PurchaseResponse());
				}
			}
		});
	}
}

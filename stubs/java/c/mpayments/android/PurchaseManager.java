// Stand-in for the Centili carrier-billing SDK's PurchaseManager (c.mpayments.android). There is no
// carrier billing here: every purchase ends unpaid (failed) through the attached listener, on the
// main looper. Each purchase started is logged under the tag "PurchaseManager".
package c.mpayments.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PurchaseManager {
	private static PurchaseListener sListener;
	public static void attachPurchaseListener(PurchaseListener listener) {
		sListener = listener;
	}

	public static void startPurchase(PurchaseRequest request, Activity activity) {
		Log.d("PurchaseManager", "startPurchase(" + request + ")");
		final PurchaseListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseFailed(new PurchaseResponse());
			}
		});
	}
}

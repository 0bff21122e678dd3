/*
 * Provides two static helpers for views built in code: converting dp to pixels using the screen
 * density, and forcing right-to-left layout.
 */
package mpayments.android.util;

import android.content.Context;
import android.view.View;

/**
 * Helpers for views built in code.
 */
public final class ViewUtils {

	/**
	 * Converts density independent pixels into pixels of the screen.
	 * @param context
	 * a context.
	 * @param dp
	 * the size in dp.
	 * @return the size in pixels.
	 */
	public static int dpToPx( Context context, int dp ) {
		// The result is rounded, not truncated: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5
		// gives 4.5, which rounds to 5.
		return Math.round( dp * context.getResources().getDisplayMetrics().density );
	}

	/**
	 * Lays the view and its children out from right to left.
	 * @param view
	 * the view.
	 */
	public static void applyRightToLeft( View view ) {
		view.setLayoutDirection( View.LAYOUT_DIRECTION_RTL );
	}

}

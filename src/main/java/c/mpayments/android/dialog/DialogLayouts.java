package c.mpayments.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import c.mpayments.android.dialog.widget.ScaledLinearLayout;

/**
 * Common utilities for the dialog layouts.
 */
public final class DialogLayouts {

	/**
	 * Creates the transparent root container of a dialog.
	 * @param context
	 * a context.
	 * @return a linear layout.
	 */
	public static LinearLayout createContainer(final Context context) {
		// The factors 0.65 and 0.9 go to ScaledLinearLayout, which decides how they size the
		// dialog. Every dialog built on this container shares them.
		final ScaledLinearLayout root = new ScaledLinearLayout(context, 0.65F, 0.9F);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		root.setPadding(0, 0, 0, 0);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

		return root;
	}

}

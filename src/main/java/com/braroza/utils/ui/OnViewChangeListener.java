package com.braroza.utils.ui;

import android.view.View;

/**
 * Told by MyScrollLayout when a page becomes the current one.
 */
public interface OnViewChangeListener {

	/**
	 * @param shown true when the page already shows its image, so it needs no loading
	 * @param view the page
	 * @param curSel its index
	 */
	public void onViewChange(boolean shown, View view, int curSel);
}

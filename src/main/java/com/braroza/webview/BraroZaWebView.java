/*
 * onStart and onStop have empty bodies; only onDestroy acts, through destroy, which also makes
 * isDestroyed return true.
 */
package com.braroza.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of the SDK's screens (layout id braroza_webview), told of its activity's
 * lifecycle.
 */
public class BraroZaWebView extends KLWebView {

	public BraroZaWebView(Context context) {
		super(context);
	}

	public BraroZaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/** The activity is going away: the page stops and no answer reaches it any more. */
	public void onDestroy() {
		destroy();
	}
}

/*
 * Single callback carrying the web view and the url of the ready page.
 */
package com.braroza.webview;

/**
 * Told when a page reports itself ready (its loadPageReady request).
 */
public interface OnPageReadyListener {

	public void onPageReady(KLWebView view, String url);
}

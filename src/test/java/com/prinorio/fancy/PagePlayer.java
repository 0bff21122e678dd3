/*
 * Plays one screen's KLWebView page by calling the bridge object registered under
 * KLWebView.BRIDGE_NAME, as the page's script would. Native code answers by loading a URL into the
 * view. send only queues the request, so callers can wait for background answers with await.
 * request and last drain the main looper at once and suit answers that need no background work.
 */
package com.prinorio.fancy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.braroza.webview.KLWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays a Kala page (Robolectric runs no page script): sends the page's requests through the page
 * bridge and reads what native code loads into the page.
 */
final class PagePlayer {
	final Activity activity;
	final KLWebView web;

	PagePlayer(Activity activity) {
		this.activity = activity;
		// The cast fails with an exception if the view under this id is not a KLWebView.
		web = (KLWebView) activity.findViewById(com.braroza.R.id.braroza_webview);
	}

	/** The page's request, as its script sends it; runs it on the main thread. */
	void request(int id, String name, String... args) {
		send(id, name, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's request, left for the main thread (see await). */
	void send(int id, String name, String... args) {
		KLWebView.Bridge bridge = (KLWebView.Bridge) shadowOf(web).getJavascriptInterface(KLWebView.BRIDGE_NAME);
		// The arguments travel as one JSON array of strings: for example "a" and "{}" become
		// ["a","{}"].
		bridge.request(id, name, new JSONArray(Arrays.asList(args)).toString());
	}

	/** What native code loaded into the page last. */
	String last() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * The next count loads into the page, running the main thread's tasks one at a time while
	 * background work answers on it.
	 */
	List<String> await(int count) throws InterruptedException {
		List<String> loads = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String seen = shadowOf(web).getLastLoadedUrl();
		// A 20-second deadline; if the loads have not arrived by then, the assertion below fails.
		long end = System.currentTimeMillis() + 20000;
		while (loads.size() < count && System.currentTimeMillis() < end) {
			// The loop sleeps only while the looper is idle, giving background threads time to
			// post their answers. Otherwise it runs a single task, so each load is seen before a
			// later task replaces it.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != seen) {
				loads.add(seen = url);
			}
		}
		// Fewer loads than asked for within the deadline fails the test, listing those that did
		// arrive; the loop stops at count, so later loads are not read.
		assertTrue("page loads: " + loads, loads.size() == count);
		return loads;
	}
}

/*
 * Sets up each WebView with JavaScript, DOM storage and the bridge, and shares one parsed
 * page-config map among all instances. A page call enters Bridge.request on a WebView thread, its
 * params become strings through toArgs, and the request is posted to the main thread before the
 * plug-in handler sees it. Reaching the end of the page answers the stored onScrollToBottom
 * request again, and destroy marks the view as gone.
 */
package com.braroza.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroza.KLClient;
import com.braroza.utils.KLLog;
import com.braroza.webview.plugins.KLJsRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's web view and its page bridge. A page calls
 * {@code KLPluginBridge.request(requestId, funcName, paramsJsonArray)}; the call becomes a
 * KLJsRequest that the plug-in handler runs on the UI thread, and the answer comes back to the
 * page as {@code KLPlugin.succCallback[requestId](…)} or {@code errorCallback} (KLJsRequest).
 */
public class KLWebView extends WebView {

	/** name of the bridge object in the page */
	public static final String BRIDGE_NAME = "KLPluginBridge";

	/** the pages' top-bar settings, an asset */
	private static final String PAGE_CONFIG_FILE = "BraroZa/conf/webpage.xml";

	/**
	 * Built once per process by getWebPageConfigs and handed to every instance through
	 * mWebPageConfigs.
	 */
	private static Map<String, WebPageConfig> sWebPageConfigs;

	/** told when the page reports itself ready */
	public OnPageReadyListener mOnPageReadyListener;

	/** top-bar settings by page name */
	public Map<String, WebPageConfig> mWebPageConfigs;

	/** request id of the page's onScrollToBottom, answered each time the page is scrolled to its end; -1 for none */
	public int scrollToBottomEventId = -1;

	private boolean mDestroyed = false;

	/**
	 * Main-thread handler: bridge calls arrive on a WebView background thread, and the request
	 * object is built and dispatched only on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public KLWebView(Context context) {
		super(context);
		init();
	}

	public KLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
		mWebPageConfigs = getWebPageConfigs(getContext());
	}

	/**
	 * The page's request: funcName with its arguments, a JSON array whose items are passed as text.
	 */
	public class Bridge {
		@JavascriptInterface
		public void request(final int requestId, final String funcName, String params) {
			final String[] args = toArgs(params);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					KLJsRequest jsRequest = new KLJsRequest(KLWebView.this, requestId, funcName, args);
					KLClient.getInstance().getPluginHandler().dispatchJsRequest(jsRequest);
				}
			});
		}
	}

	private static String[] toArgs(String params) {
		if (params == null || params.length() == 0) {
			// No params means no arguments rather than an error.
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(params);
			String[] args = new String[array.length()];
			for (int i = 0; i < args.length; i++) {
				// JSON null stays Java null and other items become their text; e.g. [1,"a",null]
				// gives {"1", "a", null}.
				args[i] = array.isNull(i) ? null : array.optString(i);
			}
			return args;
		} catch (JSONException e) {
			KLLog.e("bad request params: " + params);
			// Malformed JSON is logged and the function still runs, with no arguments.
			return new String[0];
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only downward scrolling counts, and each time the end is reached the same request id is
		// answered again.
		if (scrollToBottomEventId != -1 && t > oldt
				&& getContentHeight() * getScale() - (t + getHeight()) <= 1) {
			new KLJsRequest(this, scrollToBottomEventId, "onScrollToBottom", new String[0])
					.sendResultToJs(KLJsRequest.ResultStatus.SUCCES, "");
		}
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	public void destroy() {
		// Set first, so isDestroyed reports true from the start of the teardown on.
		mDestroyed = true;
		super.destroy();
	}

	/**
	 * Read once from the asset: {@code <page name=".." title=".." allowHistoryback=".." .../>},
	 * any other attribute going to otherItems. Without the asset there are none.
	 */
	private static synchronized Map<String, WebPageConfig> getWebPageConfigs(Context context) {
		if (sWebPageConfigs == null) {
			// Assigned before parsing, so a missing or broken asset still leaves a non-null map,
			// possibly partial, and no later call retries.
			sWebPageConfigs = new HashMap<String, WebPageConfig>();
			try {
				InputStream is = context.getAssets().open(PAGE_CONFIG_FILE);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "page".equals(parser.getName())) {
						WebPageConfig config = new WebPageConfig();
						String name = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if ("name".equals(key)) {
								name = value;
							} else if ("title".equals(key)) {
								config.title = value;
							} else if ("allowHistoryback".equals(key)) {
								config.allowHistoryback = value;
							} else {
								config.otherItems.put(key, value);
							}
						}
						// Keyed by the name attribute; a later page with the same name replaces
						// the earlier one.
						sWebPageConfigs.put(name, config);
					}
				}
				is.close();
			} catch (Exception e) {
				KLLog.e("no page configs: " + e);
			}
		}
		return sWebPageConfigs;
	}
}

package com.braroza.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * How the native top bar looks on one page (see KLJsReqExecutor.redirectPage).
 */
public class WebPageConfig {

	/** title shown in the top bar */
	public String title = "";

	/** "true": back button once there is a page to go back to; "must": always; else never */
	public String allowHistoryback = "false";

	/** further settings, e.g. editBtn ("text#text1") and pullToRefresh ("true") */
	public Map<String, String> otherItems = new HashMap<String, String>();
}

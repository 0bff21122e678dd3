/*
 * Static shortcuts that read the user, pay and BBS API base URLs from the client's data handler on
 * every call.
 */
package com.braroza.utils.net;

import com.braroza.KLClient;

public class ApiUrlDef {
	public static final String getUserApiUrl() {
		return KLClient.getInstance().getDataHandler().getUserApiUrl();
	}
	
	public static final String getPayApiUrl() {
		return KLClient.getInstance().getDataHandler().getPayApiUrl();
	}
	
	public static final String getBbsApiUrl() {
		return KLClient.getInstance().getDataHandler().getBbsApiUrl();
	}
}

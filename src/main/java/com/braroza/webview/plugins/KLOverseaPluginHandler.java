/*
 * Plugin handler whose dispatch list starts with the overseas executor in place of the base
 * KLJsReqExecutor.
 */
package com.braroza.webview.plugins;

public class KLOverseaPluginHandler extends KLPluginHandler {

	public KLOverseaPluginHandler() {
		super();
	}
	
	@Override
	public void initExecutors() {
		// Dispatch stops at the first executor that handles a request, so this one shadows the two
		// after it.
		addJsReqExecutor(new KLOverseaJsReqExecutor());
		addJsReqExecutor(new KLCommonJsReqExecutor());
		addJsReqExecutor(new KLUiJsReqExecutor());
	}

}

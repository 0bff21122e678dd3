package com.braroza.webview.plugins;

import com.braroza.utils.KLLog;

import java.util.ArrayList;

public class KLPluginHandler {

	/**
	 * js请求处理
	 */
	ArrayList<AbsJsReqExecutor> absJsReqExecutors = new ArrayList<AbsJsReqExecutor>();

	/**
	 * initExecutors runs from this constructor, so a subclass override executes before that
	 * subclass's own field initializers.
	 */
	public KLPluginHandler() {
		initExecutors();
	}
	
	public void initExecutors() {
		addJsReqExecutor(new KLJsReqExecutor());
		addJsReqExecutor(new KLCommonJsReqExecutor());
		addJsReqExecutor(new KLUiJsReqExecutor());
	}

	public void addJsReqExecutor(AbsJsReqExecutor jsReqExecutor) {
		absJsReqExecutors.add(jsReqExecutor);
	}

	/**
	 * Executors are asked in list order and the first that reports handled wins, so earlier
	 * executors shadow later ones. If none handles the request, it is logged and left.
	 */
	public void dispatchJsRequest(KLJsRequest jsRequest) {
		for (int i = 0; i < absJsReqExecutors.size(); i++) {
			boolean handled = absJsReqExecutors.get(i).handleJsRequest(jsRequest);
			if (handled == true) {
				return;
			}
		}
		KLLog.e("本地没有处理js请求，funcname:" + jsRequest.getFuncName() + ", params size:"
				+ jsRequest.getParams().length);
	}

}

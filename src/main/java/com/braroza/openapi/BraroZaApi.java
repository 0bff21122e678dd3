/*
 * init installs the KLClient singleton as an anonymous subclass whose injectionHandlers fills
 * every handler with its overseas variant, registers three web-view request executors, then has
 * the app handler record the application, app info and OFFICIAL_OVERSEA type. getInstance lazily
 * creates the API object on its own, with no dependency on init.
 */
package com.braroza.openapi;

import android.app.Application;

import com.braroza.KLClient;
import com.braroza.KLOverseaAppHandler;
import com.braroza.KLOverseaPayHandler;
import com.braroza.KLOverseaUserHandler;
import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.ui.KLOverseaKalaUiHandler;
import com.braroza.webview.plugins.KLCentiliJsReqExecutor;
import com.braroza.webview.plugins.KLFaceBookJsReqExecutor;
import com.braroza.webview.plugins.KLGooglePlayJsReqExecutor;
import com.braroza.webview.plugins.KLOverseaPluginHandler;

public class BraroZaApi extends AbsBraroZaApi {

	static volatile BraroZaApi sInstance = null;

	/**
	 * 初始化
	 */
	public static void init(Application app, AbsBraroZaApi.BraroZaAppInfo info) {
		// 生成KLClient单例
		KLClient.initInstance(new KLClient() {
			// The plugin handler is assigned before the addJsReqExecutor calls because they are
			// made on it.
			@Override
			protected void injectionHandlers() {
				// 用户处理对象
				mUserHandler = new KLOverseaUserHandler();
				// 支付处理对象
				mPayHandler = new KLOverseaPayHandler();
				// 插件处理对象
				mPluginHandler = new KLOverseaPluginHandler();
				// 注册插件
				mPluginHandler.addJsReqExecutor(new KLCentiliJsReqExecutor());
				mPluginHandler.addJsReqExecutor(new KLFaceBookJsReqExecutor());
				mPluginHandler.addJsReqExecutor(new KLGooglePlayJsReqExecutor());
				// APP处理对象
				mAppHandler = new KLOverseaAppHandler();
				// UI处理对象
				mKalaUiHandler = new KLOverseaKalaUiHandler();
				// 数据处理对象
				mDataHandler = new KLDataHandler();
				// 通用UI对象
				mCommonUiHandler = new KLCommonUiHandler();
			};
		});

		// 初始化应用信息
		KLClient.getInstance().getAppHandler().initAppInfo(app, info, KLConstant.SDKType.OFFICIAL_OVERSEA);
	}

	/**
	 * 同步构造对象函数
	 */
	private static synchronized void syncInit() {
		// Rechecking under the lock means two threads that both saw null in getInstance still
		// create only one instance.
		if (sInstance == null)
			sInstance = new BraroZaApi();
	}

	/**
	 * 单例方法
	 *
	 * @return BraroZaApi
	 */
	public static BraroZaApi getInstance() {
		// Lock-free fast path; sInstance being volatile makes a published instance fully visible
		// here.
		if (sInstance == null) {
			syncInit();
		}
		return sInstance;
	}
}

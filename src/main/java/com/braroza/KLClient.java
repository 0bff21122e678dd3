/*
 * Process-wide holder of the SDK's handlers. initInstance stores a concrete client and at once
 * calls its injectionHandlers; after that, every part of the SDK reaches its handlers through
 * getInstance and the getters. So initInstance must come first, then any getter.
 */
package com.braroza;

import com.braroza.data.KLDataHandler;
import com.braroza.ui.KLCommonUiHandler;
import com.braroza.ui.KLKalaUiHandler;
import com.braroza.webview.plugins.KLPluginHandler;

/**
 * Holds the SDK's handlers. A subclass fills the handler fields in injectionHandlers (see
 * BraroZaApi.init), and the getters return whatever it set.
 */
public abstract class KLClient {

	/** 单例 */
	private static KLClient sInstance = null;

	// 用户处理对象
	protected KLUserHandler mUserHandler;
	// 支付处理对象
	protected KLPayHandler mPayHandler;
	// 插件处理对象, the web pages' requests go to it
	protected KLPluginHandler mPluginHandler;
	// APP处理对象
	protected KLAppHandler mAppHandler;
	// UI处理对象
	protected KLKalaUiHandler mKalaUiHandler;
	// 数据处理对象
	protected KLDataHandler mDataHandler;
	// 通用UI对象
	protected KLCommonUiHandler mCommonUiHandler;

	/**
	 * Replaces any earlier instance. The handlers are injected before this returns.
	 */
	public static synchronized void initInstance(KLClient client) {
		// sInstance is assigned before injectionHandlers runs, so code called during injection can
		// already use getInstance. A getter it calls there still returns null for handlers the
		// subclass has not set yet.
		sInstance = client;
		sInstance.injectionHandlers();
	}

	/**
	 * Calling before initInstance throws AssertionError instead of returning null.
	 */
	public static KLClient getInstance() {
		if (sInstance == null) {
			throw new AssertionError("BraroZaApi.init has not run");
		}
		return sInstance;
	}

	/** 由子类注入各Handler */
	protected abstract void injectionHandlers();

	/**
	 * Each getter returns its field as it stands, so a handler the subclass never set comes back
	 * null.
	 */
	public KLUserHandler getUserHandler() {
		return mUserHandler;
	}

	public KLPayHandler getPayHandler() {
		return mPayHandler;
	}

	public KLPluginHandler getPluginHandler() {
		return mPluginHandler;
	}

	public KLAppHandler getAppHandler() {
		return mAppHandler;
	}

	public KLKalaUiHandler getKalaUiHandler() {
		return mKalaUiHandler;
	}

	public KLDataHandler getDataHandler() {
		return mDataHandler;
	}

	public KLCommonUiHandler getCommonUiHandler() {
		return mCommonUiHandler;
	}
}

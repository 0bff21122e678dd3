/*
 * Public entry point for game code; apart from holding one configuration object, each method
 * passes its arguments straight to a handler held by the KLClient singleton. The user handler
 * receives login, logout and account-binding queries, the pay handler receives payments, the UI
 * handler receives menu and bind screens, and the data handler receives the platform listener. The
 * lifecycle methods forward to the app handler and are meant to be called from the matching
 * callback of the game's activity. The nested app info class is a plain holder whose id and key
 * are given to BraroZaApi.init.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braroza.KLClient;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.openapi.listener.PlatformListener;

/**
 * 采用底层直接初始化的方式。 以便调用者避免调用时要繁琐的判空操作。
 */
public abstract class AbsBraroZaApi {

	// app信息设置
	public static class BraroZaAppInfo {

		// 商户编号
		private int appId = -1;

		// 商户密钥
		private String clientKey;

		public void setAppId(int appId) {
			this.appId = appId;
		}

		/**
		 * Returns -1 until setAppId has been called.
		 */
		public int getAppId() {
			return appId;
		}

		/**
		 * Stores the argument as given; null is accepted and returned by getClientKey until
		 * replaced.
		 */
		public void setClientKey(String appKey) {
			this.clientKey = appKey;
		}

		public String getClientKey() {
			return clientKey;
		}
	}

	/**
	 * Created once in the constructor, so getConfig returns the same object for the lifetime of
	 * this API instance.
	 */
	BraroZaConfig mConfig = null;

	/**
	 * Protected, so instances come only from subclasses such as BraroZaApi.
	 */
	protected AbsBraroZaApi() {
		// BraroZaConfig's constructor is empty and touches nothing in KLClient, so building this
		// object before init succeeds; only calls on the config then need KLClient.
		mConfig = new BraroZaConfig();
	}

	/*
	 * getters
	 */
	public BraroZaConfig getConfig() {
		return mConfig;
	}


	/** 一键登出 **/
    public void   logout(final Activity activity) {
        // Every method here looks up KLClient.getInstance() on each call, so BraroZaApi.init must
        // have run before any of them.
        KLClient.getInstance().getUserHandler().logout(activity);
    }

    /** 支付接口
     * @param activity 支付所在activity
     * @param info 支付信息
     */
    public void  pay(Activity activity,KalaPayInfo info, OnPayListener callback) {
        // No value is returned; the outcome reaches the caller only through callback, as the pay
        // handler decides.
        KLClient.getInstance().getPayHandler().pay(activity, info, callback);
    }

    /**
     * 显示悬浮菜单
     * @param activity 当前的activity
     */
    public void showMenu(Activity activity) {
        KLClient.getInstance().getKalaUiHandler().showMenu(activity);
    }

    /**
     * 隐藏悬浮菜单
     * @param activity 当前的activity
     */

    public  void hideMenu(Activity activity) {
        KLClient.getInstance().getKalaUiHandler().hideMenu(activity);

    }

    /**
     * 设置平台相关回调
     * @param callback
     */
	public void setPlatformListener(PlatformListener callback) {
		// PlatformListener's methods all have empty bodies, so a subclass overrides only the
		// events it needs.
		KLClient.getInstance().getDataHandler().setPlatformListener(callback);
	}

	/**
	 * update悬浮菜单
	 */
	 public void updateMenu(Activity activity,int xMargin, int yMargin, int gravity) {
		// Unlike BraroZaConfig.setFlowMenuPos, which stores the position in the data handler, this
		// passes the activity and position to the UI handler.
		KLClient.getInstance().getKalaUiHandler().updateMenu(activity,xMargin, yMargin, gravity);
	}

	/**
	 * 游戏activity中所有生命周期都需要调用
	 */
	public void onCreate(Activity activity,Bundle savedInstanceState) {
		// Each lifecycle method passes the activity and any extra arguments on unchanged.
		KLClient.getInstance().getAppHandler().onCreate(activity, savedInstanceState);
	}

    public void onResume(Activity activity) {
    	KLClient.getInstance().getAppHandler().onResume(activity);
    }

    public void onPause(Activity activity) {
    	KLClient.getInstance().getAppHandler().onPause(activity);
    }

    public void onStart(Activity activity) {
    	KLClient.getInstance().getAppHandler().onStart(activity);
    }

    public void onRestart(Activity activity) {
    	KLClient.getInstance().getAppHandler().onRestart(activity);
    }

    public void onStop(Activity activity) {
    	KLClient.getInstance().getAppHandler().onStop(activity);
    }

    public void onDestroy(Activity activity) {
    	KLClient.getInstance().getAppHandler().onDestroy(activity);
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
    	KLClient.getInstance().getAppHandler().onActivityResult(activity,requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Activity activity,Bundle outState) {
    	KLClient.getInstance().getAppHandler().onSaveInstanceState(activity, outState);
    }



    public void kalaLogin(Activity activity) {
        KLClient.getInstance().getUserHandler().kalaLogin(activity);
    }

    public boolean needBindAccount() {
        return KLClient.getInstance().getUserHandler().needBindAccount();
    }

    public void bindAccount(Activity activity) {
        // Opening the bind screen goes through the UI handler, whereas needBindAccount asks the
        // user handler.
        KLClient.getInstance().getKalaUiHandler().openBindAccount(activity);
    }

}

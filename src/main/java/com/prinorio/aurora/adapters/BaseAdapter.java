/*
 * Defines the default behaviour of a platform adapter. appInit stores app data and initialises the
 * callback helper, and settings are created on first request. logout reports success at once,
 * while login, pay, binding and every Activity lifecycle hook do nothing unless a subclass
 * overrides them.
 */
package com.prinorio.aurora.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.constant.AuroraErrorCode;
import com.prinorio.aurora.data.AuroraData;
import com.prinorio.aurora.openapi.AuroraPayInfo;
import com.prinorio.aurora.openapi.AuroraSettings;
import com.prinorio.aurora.openapi.listener.AuroraListener;
import com.prinorio.aurora.openapi.listener.OnLoginListener;
import com.prinorio.aurora.openapi.listener.OnLogoutListener;
import com.prinorio.aurora.openapi.listener.OnPayListener;

public class BaseAdapter {

	/**
	 * Null until settings() first builds it; later calls return the same object.
	 */
	AuroraSettings mSettings = null;

	public void setListener(AuroraListener listener) {
		AuroraData.setListener(listener);
	}

	/**
	 * Subclasses that override this should call super first, as KalaOverseasAdapter does, so
	 * AuroraData.initAppData runs before platform setup that reads AuroraData.
	 */
	public void appInit(Context context) {
		AuroraData.initAppData(context);
		AuroraCallbackHelper.init();
	}

	public void appDestroy(Context context) {

	}

	public AuroraSettings settings() {
		if (null == mSettings) {
			mSettings = new AuroraSettings();
		}

		return mSettings;
	}

	public void login(Activity activity, OnLoginListener listener) {
	}

	public void logout(Activity activity, OnLogoutListener listener) {
		// Calls the listener directly with LOGOUT_SUCCESS, so a null listener throws here.
		listener.onFinished(AuroraErrorCode.LOGOUT_SUCCESS);
	}

	public void pay(Activity activity, AuroraPayInfo info, OnPayListener listener) {
	}

	/**
	 * False by default, so platforms without account binding report that none is needed.
	 */
	public boolean needBindAccount() {
		return false;
	}

	public void bindAccount(Activity activity) {

	}

	public void setExtData(Activity activity, String extData) {

	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {

	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}
}

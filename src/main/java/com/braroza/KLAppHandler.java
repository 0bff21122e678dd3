/*
 * Routes app-wide work through KLClient. initAppInfo seeds the shared KLDataHandler, and the other
 * methods read the application and the language back from it. getResources builds a separate
 * localized resources object on each call, while switchLanguage changes the given activity's
 * configuration in place. Server errors go to the log and to the common UI handler. The two
 * message-count methods post to the bbs API and hand the reply to the caller's listener.
 */
package com.braroza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.braroza.contant.KLConstant;
import com.braroza.data.KLDataHandler;
import com.braroza.openapi.AbsBraroZaApi;
import com.braroza.openapi.BraroZaConfig;
import com.braroza.utils.KLLog;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import java.util.Locale;

/**
 * App-wide part of the SDK: the app's info, the activity lifecycle (the base does nothing with
 * it), the SDK's texts in the chosen language, the log level, errors and the message counts of
 * the floating menu.
 */
public class KLAppHandler {

	/**
	 * Gives the data handler the application and the app's id, key and SDK type. Runs before any
	 * other SDK call.
	 */
	public void initAppInfo(Application app, AbsBraroZaApi.BraroZaAppInfo info, KLConstant.SDKType type) {
		// Everything afterwards reads these values from the data handler. Until this runs the
		// application is null, so getResources and getString throw NullPointerException.
		KLDataHandler dataHandler = KLClient.getInstance().getDataHandler();
		dataHandler.setApplication(app);
		dataHandler.setAppId(info.getAppId());
		dataHandler.setClientKey(info.getClientKey());
		dataHandler.setSDKType(type);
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

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * The application's resources in the SDK's language (see switchLanguage).
	 */
	public Resources getResources() {
		Application app = KLClient.getInstance().getDataHandler().getApplication();
		// Copies the configuration so the application's shared one is left alone. Only the
		// returned resources carry the SDK locale; the app's own resources keep their language.
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(toLocale(KLClient.getInstance().getDataHandler().getLanguage()));
		// A new configuration context is made on every call, and getString calls this once per
		// lookup. A caller reading many strings can call getResources once and keep the result.
		return app.createConfigurationContext(config).getResources();
	}

	public String getString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Shows the activity's texts in lang: en, zh_TW, zh_CN, or auto for the device language.
	 */
	@SuppressWarnings("deprecation")
	public void switchLanguage(Activity activity, String lang) {
		Resources res = activity.getResources();
		// Unlike getResources, this edits the activity's live configuration object, so the
		// language stays in that Resources until it is changed again. updateConfiguration is
		// deprecated, which the annotation covers.
		Configuration config = res.getConfiguration();
		config.setLocale(toLocale(lang));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Auto, any unknown code and null all fall back to the default locale, because equals is
	 * called on the constant and returns false for null.
	 */
	private static Locale toLocale(String lang) {
		if (KLConstant.LANG_ZH_CN.equals(lang)) {
			return Locale.SIMPLIFIED_CHINESE;
		} else if (KLConstant.LANG_ZH_TW.equals(lang)) {
			return Locale.TRADITIONAL_CHINESE;
		} else if (KLConstant.LANG_EN.equals(lang)) {
			return Locale.ENGLISH;
		}
		return Locale.getDefault();
	}

	public void setLogLevel(BraroZaConfig.LogLevel level) {
		// Levels without a case here leave KLLog's level unchanged. A null level throws
		// NullPointerException at the switch.
		switch (level) {
		case VERBOSE:
			KLLog.setLevel(KLLog.LEVEL_VERBOSE);
			break;
		case DEBUG:
			KLLog.setLevel(KLLog.LEVEL_DEBUG);
			break;
		case INFO:
			KLLog.setLevel(KLLog.LEVEL_INFO);
			break;
		case ERROR:
			KLLog.setLevel(KLLog.LEVEL_ERROR);
			break;
		case ASSERT:
			KLLog.setLevel(KLLog.LEVEL_ASSERT);
			break;
		}
	}

	/**
	 * An error the server reported: logged, and shown when there is a context to show it in.
	 */
	public void handleBraroZaError(Context context, int code, String desc) {
		KLLog.e("BraroZa error, code:" + code + ", desc:" + desc);
		// With a null context the error is only logged, never shown.
		if (context != null) {
			KLClient.getInstance().getCommonUiHandler().showTip(context, desc);
		}
	}

	/**
	 * Unread counts of the floating menu's items; the reply's data holds "question" and "bbs".
	 * Runs without a context, so nothing is shown.
	 */
	public void getMessageCountSdk(Context context, AbsResponseListener listener) {
		HttpRequestExt request = new HttpRequestExt(ApiUrlDef.getBbsApiUrl() + "message/getMessageCount");
		request.post(listener);
	}

	/**
	 * Marks the messages of one item ("bbs" or "question") read.
	 */
	public void cleanMessageCountSdk(Activity activity, String type, AbsResponseListener listener) {
		HttpRequestExt request = new HttpRequestExt(ApiUrlDef.getBbsApiUrl() + "message/cleanMessageCount");
		// Unlike getMessageCountSdk, this request carries the activity as its context. The type
		// parameter names the item whose count is cleared.
		request.setContext(activity);
		request.setParam("type", type);
		request.post(listener);
	}
}

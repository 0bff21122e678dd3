/*
 * Central store that the rest of the SDK reads through KLClient. It holds the app identity set by
 * KLAppHandler.initAppInfo, the settings that pick the server environment and language, the
 * session, and the floating-menu layout. The env feeds the API base urls, and the application
 * feeds the folders and preferences. So setApplication must run before any method that touches
 * files, the package or preferences. Setters overwrite their fields without checks.
 */
package com.braroza.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.Gravity;

import com.braroza.contant.KLConstant;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.utils.KLUtil;
import com.braroza.utils.KLVersion;

import java.io.File;
import java.util.Locale;

/**
 * The SDK's data: the app and its settings, the session of the signed-in user, the floating menu
 * settings and the platform listener. Only values given to setValue and the "first time" marks
 * are kept across starts (SharedPreferences "braroza_data"); the rest lives in memory.
 */
public class KLDataHandler {

	/** API hosts by env; "" is the production (cn) env. */
	private static final String HOST_USER = "user.kala.example";
	/**
	 * getApiUrl puts an env prefix such as "sandbox." in front of each host and adds the scheme
	 * and a trailing slash.
	 */
	private static final String HOST_PAY = "pay.kala.example";
	private static final String HOST_BBS = "bbs.kala.example";

	private static final String PREFS_NAME = "braroza_data";

	// app
	private Application mApplication;
	/**
	 * Stays -1 until initAppInfo sets the real id.
	 */
	private int mAppId = -1;
	private String mClientKey;
	private KLConstant.SDKType mSDKType;
	private String mChannel = KLConstant.CHANNEL_NORMAL;
	private int mCoinType = KLConstant.COINTYPE_GOLDEN;

	// settings
	private boolean mDebug = false;
	/**
	 * Starts in sandbox, so requests go to the sandbox hosts until setEvn changes it.
	 */
	private String mEvn = KLConstant.ENV_SANDBOX;
	private String mLanguage = KLConstant.LANG_AUTO;
	private String mCountry = "";
	private String mZoneCode = KLConstant.ZONE_CODE_NONE;

	// session
	private String mUid;
	private String mToken;
	private String mOpenId;
	private String mOpenToken;
	private int mStatus = KLConstant.LOGINSTATUS_UNLOGIN;
	private int mCoinAmount;
	private String mVCode;

	// floating menu: every item, top left
	private int mMenuItems = 0x0F;
	private int mFlowXMargin = 0;
	private int mFlowYMargin = 0;
	private int mFlowMenuGravity = Gravity.LEFT | Gravity.TOP;

	private PlatformListener mPlatformListener;

	public void setApplication(Application application) {
		mApplication = application;
	}

	public Application getApplication() {
		return mApplication;
	}

	public void setAppId(int appId) {
		mAppId = appId;
	}

	public int getAppId() {
		return mAppId;
	}

	public void setClientKey(String clientKey) {
		mClientKey = clientKey;
	}

	public String getClientKey() {
		return mClientKey;
	}

	public void setSDKType(KLConstant.SDKType type) {
		mSDKType = type;
	}

	public KLConstant.SDKType getSDKType() {
		return mSDKType;
	}

	public String getChannel() {
		return mChannel;
	}

	public int getCoinType() {
		return mCoinType;
	}

	public String getUuid() {
		return KLUtil.getUuid();
	}

	/** the app's versionName */
	public String getGameVersion() {
		try {
			// Throws NullPointerException before setApplication. If the package lookup fails, the
			// trace is printed and an empty version is returned.
			return mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** version of the bundled web pages (BraroZa/conf/config.properties) */
	public int getSdkVersion() {
		return KLVersion.getSdkVersion();
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public boolean isDebug() {
		return mDebug;
	}

	public void setEvn(String evn) {
		mEvn = evn;
	}

	public String getEvn() {
		return mEvn;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	/** en, zh_TW, zh_CN or auto */
	public String getLanguage() {
		return mLanguage;
	}

	/**
	 * The language with "auto" resolved from the device locale: zh_CN for Chinese in China, zh_TW
	 * for other Chinese, en otherwise.
	 */
	public String getFixedLanguage() {
		// Any explicit code comes back as given, even one that is not among the known languages.
		if (!KLConstant.LANG_AUTO.equals(mLanguage)) {
			return mLanguage;
		}
		Locale locale = Locale.getDefault();
		// For example, a zh_CN device locale gives zh_CN, zh_TW or zh_HK give zh_TW, and fr_FR
		// gives en.
		if ("zh".equals(locale.getLanguage())) {
			return "CN".equals(locale.getCountry()) ? KLConstant.LANG_ZH_CN : KLConstant.LANG_ZH_TW;
		}
		return KLConstant.LANG_EN;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public String getCountry() {
		return mCountry;
	}

	/** null (BraroZaConfig passes it on) means none */
	public void setZoneCode(String zoneCode) {
		// Keeps the field non-null, so callers of getZoneCode need no null check.
		mZoneCode = zoneCode == null ? KLConstant.ZONE_CODE_NONE : zoneCode;
	}

	public String getZoneCode() {
		return mZoneCode;
	}

	/*
	 * API base urls, chosen by env, each ending with "/"
	 */
	public String getUserApiUrl() {
		return getApiUrl(HOST_USER);
	}

	public String getPayApiUrl() {
		return getApiUrl(HOST_PAY);
	}

	public String getBbsApiUrl() {
		return getApiUrl(HOST_BBS);
	}

	private String getApiUrl(String host) {
		String prefix;
		// For example, env sandbox puts "sandbox." before the host. Any env that matches none of
		// the branches falls through to "hk.". A null env throws NullPointerException at the first
		// equals.
		if (mEvn.equals(KLConstant.ENV_DEV)) {
			prefix = "dev.";
		} else if (mEvn.equals(KLConstant.ENV_SANDBOX)) {
			prefix = "sandbox.";
		} else if (mEvn.equals(KLConstant.ENV_CN)) {
			prefix = "";
		} else {
			prefix = "hk.";
		}
		return "http://" + prefix + host + "/";
	}

	/** root of the web pages, BraroZa/www below it */
	public String getResPath() {
		return "file:///android_asset";
	}

	/** the app's files folder, no "/" at the end */
	public String getPackageDir() {
		return mApplication.getFilesDir().getAbsolutePath();
	}

	/** folder of picked and downloaded files, ending with "/" */
	public String getDownloadDir() {
		// When getExternalFilesDir returns null, File treats the name as a relative path, so the
		// result is resolved against the working directory.
		return makeDir(mApplication.getExternalFilesDir(null), "BraroZa/download");
	}

	/** folder of cached images, ending with "/" */
	public String getImgDir() {
		return makeDir(mApplication.getCacheDir(), "BraroZa/img");
	}

	private static String makeDir(File parent, String name) {
		File dir = new File(parent, name);
		// Runs on every call. mkdirs does nothing when the folder already exists, and the path is
		// returned whether or not the folder could be made.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/*
	 * session
	 */
	public void setUid(String uid) {
		mUid = uid;
	}

	public String getUid() {
		return mUid;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenToken(String openToken) {
		mOpenToken = openToken;
	}

	public String getOpenToken() {
		return mOpenToken;
	}

	/** -1 signed out, 0 visitor, 1 signed in (KLConstant.LOGINSTATUS_*) */
	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setCoinAmount(int coinAmount) {
		mCoinAmount = coinAmount;
	}

	/** captcha code, sent once with the next request */
	public void setVCode(String vCode) {
		mVCode = vCode;
	}

	public String getVCode() {
		return mVCode;
	}

	/*
	 * kept values
	 */
	private SharedPreferences getPreferences() {
		return mApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Booleans are kept as booleans, anything else as its text. */
	public void setValue(String key, Object value) {
		// Every call opens an editor on the private braroza_data file, and commit writes
		// synchronously, blocking until the value is stored.
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// For example, setValue(k, 3) stores the text 3, and a null value stores the text
			// null.
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public boolean getBooleanValue(String key) {
		// A missing key reads false. A key that setValue stored as text makes getBoolean throw
		// ClassCastException.
		return getPreferences().getBoolean(key, false);
	}

	/**
	 * True the first time it is asked for a key, false ever after.
	 */
	public boolean getIsFirst(String key) {
		SharedPreferences preferences = getPreferences();
		// The mark lives under its own prefixed key, so asking for key k never clashes with a
		// value stored by setValue(k, ...).
		String firstKey = "first_" + key;
		if (preferences.contains(firstKey)) {
			return false;
		}
		// Only the key's presence is checked, so the stored false is never read. The commit makes
		// the next call, even after a restart, return false.
		preferences.edit().putBoolean(firstKey, false).commit();
		return true;
	}

	/*
	 * floating menu
	 */
	public int getMENU() {
		// Always 1, whatever the menu settings are.
		return 1;
	}

	/** KLConstant.MENU_* bits */
	public void setFlowMenuItem(int items) {
		mMenuItems = items;
	}

	public int getMenuItems() {
		return mMenuItems;
	}

	public void setFlowMenuPos(int xMargin, int yMargin, int gravity) {
		mFlowXMargin = xMargin;
		mFlowYMargin = yMargin;
		mFlowMenuGravity = gravity;
	}

	public int getFlowXMargin() {
		return mFlowXMargin;
	}

	public int getFlowYMargin() {
		return mFlowYMargin;
	}

	public int getFlowMenuGravity() {
		return mFlowMenuGravity;
	}

	public void setPlatformListener(PlatformListener listener) {
		mPlatformListener = listener;
	}

	public PlatformListener getPlatformListener() {
		return mPlatformListener;
	}
}

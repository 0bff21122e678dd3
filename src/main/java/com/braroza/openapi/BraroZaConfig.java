package com.braroza.openapi;

import com.braroza.KLClient;

/**
 * Holds no state of its own. Every setter and getter forwards to KLClient's data or app handler,
 * so they only work after BraroZaApi.init.
 */
public class BraroZaConfig {
	protected BraroZaConfig() {

	}

	/*
	 * 设置是否为debug模式
	 * 
	 * @param enable
	 */
	public void setDebug(boolean enable) {
		KLClient.getInstance().getDataHandler().setDebug(enable);
	}

	/*
	 * getters
	 */
	/**
	 * 获取当前是否为debug模式
	 * 
	 * @return
	 */
	public boolean getDebug() {
		return KLClient.getInstance().getDataHandler().isDebug();
	}

	// 环境
	public static final String ENV_DEV = "dev";
	public static final String ENV_SANDBOX = "sandbox";
	public static final String ENV_HK = "hk";
	public static final String ENV_CN = "";

	/**
	 * 设置运行环境
	 * 
	 * @param env
	 */
	public void setEvn(String env) {
		// A null env is ignored and the previous setting stays. setLanguage and setCountry behave
		// the same way.
		if (env != null)
			KLClient.getInstance().getDataHandler().setEvn(env);
	}

	/**
	 * 获取设置的运行环境
	 * 
	 * @return
	 */
	public String getEvn() {
		return KLClient.getInstance().getDataHandler().getEvn();
	}

	// 语言
	public static final String LANG_ZH_CN = "zh_CN";
	public static final String LANG_EN = "en";
	public static final String LANG_ZH_TW = "zh_TW";
	public static final String LANG_AUTO = "auto";

	/**
	 * 设置语言
	 * 
	 * @param lang
	 */
	public void setLanguage(String lang) {
		if (lang != null)
			KLClient.getInstance().getDataHandler().setLanguage(lang);
	}

	/**
	 * 获取设置的语言
	 * 
	 * @return
	 */
	public String getLanguage() {
		return KLClient.getInstance().getDataHandler().getLanguage();
	}

	// 国家
	public static final String COUNTRY_TW = "tw";
	public static final String COUNTRY_HK = "hk";
	public static final String COUNTRY_CN = "cn";
	public static final String COUNTRY_ID = "id";
	public static final String COUNTRY_MY = "my";
	public static final String COUNTRY_SG = "sg";
	public static final String COUNTRY_TH = "th";
	public static final String COUNTRY_MO = "mo";

	/**
	 * 设置国家
	 * 
	 * @param country
	 */
	public void setCountry(String country) {
		if (country != null)
			KLClient.getInstance().getDataHandler().setCountry(country);
	}

	/**
	 * 获取已经设置的国家
	 * 
	 * @return
	 */
	public String getCountry() {
		return KLClient.getInstance().getDataHandler().getCountry();
	}

	// 菜单位标志，依次左移一位
	private static int MENU = 1;
	/**
	 * The bits double at each step: 1, 2, 4, 8. Combine them with | for setFlowMenuItem, for
	 * example MENU_BBS | MENU_FAQ = 5.
	 */
	public static final int MENU_BBS = MENU = 0x01;
	public static final int MENU_RECHARGE = MENU <<= 1;
	public static final int MENU_FAQ = MENU <<= 1;
	public static final int MENU_ACCOUNT = MENU <<= 1;

	/**
	 * 设置菜单绘制位置
	 * 
	 * @param xMargin
	 * @param yMargin
	 * @param gravity
	 */
	public void setFlowMenuPos(int xMargin, int yMargin, int gravity) {
		KLClient.getInstance().getDataHandler().setFlowMenuPos(xMargin, yMargin, gravity);
	}

	/**
	 * 获取菜单停靠方向
	 * 
	 * @return
	 */
	public int getFlowMenuGravity() {
		return KLClient.getInstance().getDataHandler().getFlowMenuGravity();
	}

	/**
	 * 设置游戏中显示的的菜单
	 * 
	 * @param item
	 */
	public void setFlowMenuItem(int item) {
		KLClient.getInstance().getDataHandler().setFlowMenuItem(item);
	}

	/**
	 * 设置服区编码
	 * 
	 * @param zoneCode
	 */
	public void setZoneCode(String zoneCode) {
		// Unlike setEvn, setLanguage and setCountry, this passes null on without a check.
		KLClient.getInstance().getDataHandler().setZoneCode(zoneCode);
	}

	/**
	 * 获取服区编码
	 * 
	 * @return
	 */
	public String getZoneCode() {
		return KLClient.getInstance().getDataHandler().getZoneCode();
	}

	public enum LogLevel {
		VERBOSE, DEBUG, INFO, ERROR, ASSERT,
	}

	/**
	 * 设置输出日志等级
	 * 
	 * @param level
	 */
	public void setLogLevel(LogLevel level) {
		// The log level goes to the app handler, not to the data handler like the other settings.
		KLClient.getInstance().getAppHandler().setLogLevel(level);
	}
}

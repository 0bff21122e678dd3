/*
 * Holds the SDK's shared constants: action names, asset path, environment, language, country and
 * channel codes, SharedPreferences keys, coin types, login states and menu bit flags. Most are
 * literals, but the menu flags are produced at class initialization by shifting one private
 * counter, so their values depend on the order of their declarations.
 */
package com.braroza.contant;

import com.braroza.KLClient;

/**
 * 平台包含的静态常量
 *
 */
public class KLConstant {


    /**
     * Initializing this class runs this read, so KLClient's instance and data handler must exist
     * before any non-constant field such as MENU_BBS is first touched; the string and int literals
     * are inlined and do not trigger it. The value read is overwritten by 0x01 on the MENU_BBS
     * line, so it never reaches any flag.
     */
    private static int MENU = KLClient.getInstance().getDataHandler().getMENU();

    public static final String TAG = "GameCenter";


    public static final String ACTION_SESSION = "action_braroza_session";         //通知获uid
    public static final String ACTION_CLOSE = "action_braroza_close";
    public static final String ACTION_LOGOUT = "action_braroza_logout";           //通知登出
    public static final String ACTION_WEB_ACTION = "action_braroza_web";
    public static final String ACTION_LOAD_PAGE_READY = "action_braroza_load_page_ready";


    /**
     * URL prefix through which a WebView loads files packaged in the app's assets folder.
     */
    public static final String PATH_ASSET = "file:///android_asset/";

    /**
     * These are the same values as the ENV_* constants in BraroZaConfig.
     */
    public static final String ENV_DEV = "dev";         // dev
    public static final String ENV_SANDBOX = "sandbox";// sandbox
    public static final String ENV_HK = "hk";           // hk
    public static final String ENV_CN = "";               // cn

    public static final String OS = "android";          // android平台

    // 语言
    public static final String LANG_EN = "en";
    public static final String LANG_ZH_TW = "zh_TW";// 繁体
    public static final String LANG_ZH_CN = "zh_CN";// 简体
    public static final String LANG_AUTO = "auto";

    // 国家
    public static final String COUNTRY_TW = "tw";
    public static final String COUNTRY_HK = "hk";
    public static final String COUNTRY_CN = "cn";
    public static final String COUNTRY_ID = "id";
    public static final String COUNTRY_MY = "my";
    public static final String COUNTRY_SG = "sg";
    public static final String COUNTRY_TH = "th";
    public static final String COUNTRY_MO = "mo";

    // 渠道
    public static final String CHANNEL_NORMAL = "normal";
    public static final String CHANNEL_DINGKAI_1 = "dingkai-1";
    public static final String CHANNEL_UC = "uc";
    public static final String CHANNEL_GFAN = "gfan";
    public static final String CHANNEL_ANDROID_MARKET = "android_market";
    public static final String CHANNEL_NDUO = "nduoa";
    public static final String CHANNEL_WANDOUJIA = "wandoujia";
    public static final String CHANNEL_17173 = "17173";
    public static final String CHANNEL_DOWNJOY = "downjoy";
    public static final String CHANNEL_XIAOMI = "android-mi";
    public static final String CHANNEL_LIANTONG = "liantong";
    public static final String CHANNEL_MOBAGE = "mobage";
    public static final String CHANNEL_MUMAYI = "mumayi";


    public static final String ZONE_CODE_NONE = "";

    // 菜单位标志，依次左移一位
    public static final int MENU_BBS = MENU = 0x01;
    /**
     * Each shift doubles the shared counter and stores the result, so in textual order the flags
     * are 1, 2, 4 and 8 and can be combined into one mask, e.g. MENU_BBS | MENU_FAQ = 5;
     * reordering these lines changes their values.
     */
    public static final int MENU_RECHARGE = MENU <<= 1;
    public static final int MENU_FAQ = MENU <<= 1;
    public static final int MENU_ACCOUNT = MENU <<= 1;


    // SharePreference Key
    public static final String SP_KEY_FLOWMENU_RECHARGE = "flowMenu_recharge";
    public static final String SP_KEY_FLOWBTN_FIRST_CLICK = "flowBtn_click";
    public static final String SP_KEY_FLOWBTN_FIRST_SHOW = "flowBtn_show";

    // 货币类型
    public static final int COINTYPE_GOLDEN = 1;
    public static final int COINTYPE_GREEN = 2;

    // 登录状态
    public static final int LOGINSTATUS_UNLOGIN = -1;
    public static final int LOGINSTATUS_VISITOR_LOGIN = 0;
    public static final int LOGINSTATUS_LOGIN = 1;

    // SDK 类型
    public static enum SDKType {OFFICIAL, OFFICIAL_OVERSEA}
}

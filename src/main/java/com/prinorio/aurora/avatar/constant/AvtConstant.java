/*
 * Constants shared across the SDK: environment names and their server addresses, log levels,
 * language codes, temp and cache file names, default avatar and thumbnail size limits, and two key
 * suffixes. The log level values match the android.util.Log priorities for VERBOSE, DEBUG, INFO,
 * ERROR and ASSERT, and level 5, WARN, has no entry here. The language codes are what
 * MultiLangHandler compares against, and the environment names are what AvtUrlDef maps to server
 * addresses.
 */
package com.prinorio.aurora.avatar.constant;

/**
 * SDK模块常量定义类
 */
public class AvtConstant {
    /** SDK日志标签 */
    public static final String  TAG                                 = "AuroraAvatarSDK";

    /** 开发环境 */
    public static final String ENV_DEV = "dev";

    /** 沙盒环境(服务器测试环境) */
    public static final String ENV_SANDBOX = "sandbox";

    /** 国内正式环境 */
    public static final String ENV_CN = "cn";

    /** 海外正式环境 */
    public static final String ENV_HK = "hk";

    /** 日志打印：打印详细信息 */
    public static final int LOG_LEVEL_VERBOSE = 2;

    /** 日志打印：打印调试信息 */
    public static final int LOG_LEVEL_DEBUG = 3;

    /** 日志打印：打印普通信息 */
    public static final int LOG_LEVEL_INFO = 4;

    /** 日志打印：抛出异常信息 */
    public static final int LOG_LEVEL_ERROR = 6;

    /** 日志打印：抛出错误信息 */
    public static final int LOG_LEVEL_ASSERT = 7;

    /** 自动跟随系统语言设置 */
    public static final String LANG_AUTO = "auto";

    /** 系统语言设置*/
    public static final String LANG_ZH_CN = "zh_CN";
    /**
     * LANG_* values are compared with Locale.getDefault().toString() without its script part,
     * e.g. "zh_TW", or with its part before the underscore, e.g. "en".
     */
    public static final String LANG_ZH_TW = "zh_TW";
    /**
     * MultiLangHandler.getFixedLanguage tries this entry first and also falls back to it when
     * nothing matches.
     */
    public static final String LANG_EN = "en";

    /** 开发环境服务器地址 */
    public static final String SERVER_ADDRESS_DEV = "http://dev.image.avatar-host.example";

    /** 沙盒环境服务器地址 */
    public static final String SERVER_ADDRESS_SANDBOX = "http://sandbox.image.avatar-host.example";

    /** 国内正式环境服务器地址 */
    public static final String SERVER_ADDRESS_CN = "http://image.avatar-host.example";

    /** 海外正式环境服务器地址 */
    public static final String SERVER_ADDRESS_HK = "http://hk.image.avatar-host.example";

    /** 临时的头像文件名称 */
    public static final String TEMP_IMAGE_FILE_NAME = "temp.jpg";

    /** 临时的头像缩略图文件名称 */
    public static final String TEMP_THUMBNAIL_FILE_NAME = "temp_thumbnail.jpg";

    /**
     * Only the folder's name; no code here joins it into a path, and AvtData's cache path is
     * whatever setCacheFolderPath receives.
     */
    public static final String CACHE_FOLDER_NAME = "aurora_image";

    /** 默认的头像图片最大宽度 */
    public static final int DEFAULT_AVATAR_WIDTH = 160;

    /** 默认的头像图片最大高度 */
    public static final int DEFAULT_AVATAR_HEIGHT = 160;

    /** 默认的头像缩略图片最大宽度 */
    public static final int DEFAULT_THUMBNAIL_WIDTH = 80;

    /** 默认的头像缩略图片最大高度 */
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 80;

    /**
     * Differs from the thumbnail suffix below, so the same Aurora ID combined with each suffix
     * gives two different strings.
     */
    public static final String AVATAR_IMAGE_SUFFIX = "avatar";

    public static final String AVATAR_THUMBNAIL_IMAGE_SUFFIX = "avatar_thumbnail";
}

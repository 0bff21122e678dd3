/*
 * Gathers the SDK's fixed strings: the log tag, the server base address for each environment, and
 * the manifest meta-data keys that AuroraData.initAppData reads for app identity and environment.
 */
package com.prinorio.aurora.constant;

/**
 * 工程常量 <br/>
 *
 */
public class AuroraConstant {

    /** 日志的TAG */
    public static final String TAG = "AuroraSDK";

    /** server address of aurora */
    public static final String SERVER_ADDRESS_AURORA_SERVER_DEV = "http://dev.api.example";

    /**
     * AuroraUrlDef chooses this when the env meta-data is cn; the HK address is the fallback for
     * any unrecognised env.
     */
    public static final String SERVER_ADDRESS_AURORA_SERVER_CN = "http://api.example";

    public static final String SERVER_ADDRESS_AURORA_SERVER_HK = "http://hk.api.example";

    public static final String SERVER_ADDRESS_AURORA_SERVER_SANDBOX = "http://sandbox.api.example";


    /** 应用标识key */
    public static final String META_NAME_APP_ID = "com.prinorio.aurora.APP_ID";

    /** Aurora标识key */
    public static final String META_NAME_AURORA_APP_ID = "com.prinorio.aurora.AURORA_APP_ID";

    /** 应用秘钥key */
    public static final String META_NAME_APP_KEY = "com.prinorio.aurora.APP_KEY";

    /**
     * 多平台单机适配器类名key <br/>
     */
    public static final String META_NAME_AURORA_ADAPTER_CLASS_NAME = "com.prinorio.aurora.AURORA_ADAPTER_CLASS_NAME";

    /**
     * 环境key
     */
    public static final String META_NAME_ENV = "com.prinorio.aurora.ENV";

    /**
     * Expected values of the ENV meta-data, compared case-sensitively with equals.
     */
    public static final String ENV_CN = "cn";
    public static final String ENV_DEV = "dev";
    public static final String ENV_HK = "hk";
    public static final String ENV_SANDBOX = "sandbox";

}

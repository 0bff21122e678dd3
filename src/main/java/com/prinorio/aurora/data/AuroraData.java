/*
 * Keeps the SDK's process-wide state in static fields: app identity and environment read from the
 * manifest, the app listener, and session values set by other code. initAppData must run once
 * before anything reads appId, appKey, auroraAppId, env or uuid. The remaining fields stay null or
 * 0 until their setters are called.
 */
package com.prinorio.aurora.data;

import android.content.Context;

import com.prinorio.aurora.constant.AuroraConstant;
import com.prinorio.aurora.openapi.listener.AuroraListener;
import com.prinorio.aurora.util.AuroraUtil;

public class AuroraData {

    protected static String appId;

    protected static String appKey;

    /**
     * Receives bind-account results through AuroraCallbackHelper.callbackBindAccount; while it is
     * null, those results are dropped.
     */
    protected static AuroraListener listener;

    protected static int platformId;

    protected static int auroraAppId;

    protected static String env;

    protected static String auroraId;

    protected static String openId;

    protected static String openToken;

    protected static String uuid;

    /**
     * Reads the APP_ID, APP_KEY and AURORA_APP_ID meta-data and fails fast if any of them is
     * empty, before storing anything, so a failed check leaves earlier values untouched.
     */
    public static void initAppData(Context context) {
        // appId
        String appId = AuroraUtil.getMetaDataValue(context, AuroraConstant.META_NAME_APP_ID);

        // appKey
        String appKey = AuroraUtil.getMetaDataValue(context, AuroraConstant.META_NAME_APP_KEY);

        // auroraAppId
        String auroraAppId = AuroraUtil.getMetaDataValue(context, AuroraConstant.META_NAME_AURORA_APP_ID);

        if (appId.isEmpty() || appKey.isEmpty() || auroraAppId.isEmpty()) { // 不能为空

            throw new RuntimeException("APP_ID, AURORA_APP_ID or APP_KEY is not defined in the manifest file's meta data.");
        }

        setAppId(appId);
        setAppKey(appKey);
        // AURORA_APP_ID must be a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException after appId and appKey are already stored.
        setAuroraAppId(Integer.valueOf(auroraAppId));

        // env
        String env = AuroraUtil.getMetaDataValue(context, AuroraConstant.META_NAME_ENV);
        // ENV is optional here; AuroraUrlDef later resolves a null or unknown value, so that class
        // must not load before this point.
        setEnv(env);

        // uuid
        setUuid(AuroraUtil.getUuid(context));
    }

    public static int getPlatformId() {
        return platformId;
    }

    public static void setPlatformId(int platformId) {
        AuroraData.platformId = platformId;
    }

    public static int getAuroraAppId() {
        return auroraAppId;
    }

    public static String getEnv() {
        return env;
    }

    public static void setEnv(String env) {
        AuroraData.env = env;
    }

    public static void setAuroraAppId(int auroraAppId) {
        AuroraData.auroraAppId = auroraAppId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        AuroraData.appId = appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        AuroraData.appKey = appKey;
    }

    public static AuroraListener getListener() {
        return listener;
    }

    public static void setListener(AuroraListener listener) {
        AuroraData.listener = listener;
    }

    public static String getAuroraId() {
        return auroraId;
    }

    public static void setAuroraId(String auroraId) {
        AuroraData.auroraId = auroraId;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String openId) {
        AuroraData.openId = openId;
    }

    public static String getOpenToken() {
        return openToken;
    }

    public static void setOpenToken(String openToken) {
        AuroraData.openToken = openToken;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String uuid) {
        AuroraData.uuid = uuid;
    }
}

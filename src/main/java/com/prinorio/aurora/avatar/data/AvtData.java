/*
 * Holds SDK-wide settings as static fields with getters and setters: cache folder, language, log
 * level, server environment, start time, and avatar and thumbnail size limits. Defaults come from
 * AvtConstant. No setter checks its value, and setCacheFolderPath also creates the folder.
 * MultiLangHandler reads lang on each init, while AvtUrlDef and CacheHandler read env and the
 * cache path only once, when they load.
 */
package com.prinorio.aurora.avatar.data;

import android.net.Uri;

import com.prinorio.aurora.avatar.constant.AvtConstant;

import java.io.File;

/**
 * SDK数据类
 * <p>
 *     存放SDK的静态数据
 * </p>
 */
public class AvtData {
    /** 业务数据：默认缓存目录路径 */
    private static String cacheFolderPath = null;
    /** 业务数据：默认语言设置 */
    private static String lang = AvtConstant.LANG_AUTO;
    /** 业务数据：对外提供的日志打印等级 */
    private static int logLevel = AvtConstant.LOG_LEVEL_ERROR;
    /** 业务数据：默认应用的服务器环境 */
    private static String env = AvtConstant.ENV_SANDBOX;
    /** 业务数据：统计数据:SDK启动时间 */
    private static long initTime;
    /** 业务数据：默认的头像图片最大宽度 */
    private static int avatarWidth = AvtConstant.DEFAULT_AVATAR_WIDTH;
    /** 业务数据：默认的头像图片最大高度 */
    private static int avatarHeight = AvtConstant.DEFAULT_AVATAR_HEIGHT;
    /** 业务数据：默认的缩略图图片最大宽度 */
    private static int thumbnailWidth = AvtConstant.DEFAULT_THUMBNAIL_WIDTH;
    /** 业务数据：默认的缩略图图片最大高度 */
    private static int thumbnailHeight = AvtConstant.DEFAULT_THUMBNAIL_HEIGHT;



    /**
     * 获取缓存目录路径
     */
    public static String getCacheFolderPath()
    {
        // Null until setCacheFolderPath runs. Callers append file names directly, so the path must
        // end with a separator: "cache/" + "temp.jpg" gives "cache/temp.jpg", but "cache" gives
        // "cachetemp.jpg".
        return cacheFolderPath;
    }

    /**
     * 设置缓存目录路径，目录不存在时创建
     * @param cacheFolderPath 缓存目录路径
     */
    public static void setCacheFolderPath(String cacheFolderPath)
    {
        // A null argument makes the File constructor throw NullPointerException before anything is
        // stored.
        File folder = new File(cacheFolderPath);
        if (folder.exists() == false) {
            // mkdirs also creates missing parents; its result is not checked, and the path is
            // stored either way.
            folder.mkdirs();
        }
        AvtData.cacheFolderPath = cacheFolderPath;
    }

    /**
     * 获取语言设置
     */
    public static String getLang()
    {
        return lang;
    }

    /**
     * 设置语言设置
     * @param lang 语言
     */
    public static void setLang(String lang)
    {
        // Read by MultiLangHandler.init, so a change shows only after the next init.
        AvtData.lang = lang;
    }

    /**
     * 获取对外提供的日志打印等级
     */
    public static int getLogLevel()
    {
        return logLevel;
    }

    /**
     * 设置对外提供的日志打印等级
     * @param logLevel 日志打印等级
     */
    public static void setLogLevel(int logLevel)
    {
        AvtData.logLevel = logLevel;
    }

    public static Uri getTempImageFileUri(){
        // With a null cache path, string concatenation yields the relative name "nulltemp.jpg".
        return Uri.fromFile(new File(AvtData.getCacheFolderPath() + AvtConstant.TEMP_IMAGE_FILE_NAME));
    }

    public static Uri getTempThumbnailFileUri(){
        // Joined the same way as the temp image URI, using the thumbnail file name.
        return Uri.fromFile(new File(AvtData.getCacheFolderPath() + AvtConstant.TEMP_THUMBNAIL_FILE_NAME));
    }

    /** 获取默认应用的服务器环境 */
    public static String getEnv() {
        return env;
    }

    /** 设置默认应用的服务器环境 */
    public static void setEnv(String env) {
        // Any unknown string sends URLs to the hk address, and only if set before AvtUrlDef loads.
        AvtData.env = env;
    }

    public static long getInitTime() {
        // Zero until setInitTime runs; the unit is whatever the caller stores.
        return initTime;
    }

    public static void setInitTime(long initTime) {
        AvtData.initTime = initTime;
    }

    /**
     * 获取默认的头像图片最大宽度
     */
    public static int getAvatarWidth()
    {
        return avatarWidth;
    }

    /**
     * 设置默认的头像图片最大宽度
     * @param avatarWidth 最大宽度
     */
    public static void setAvatarWidth(int avatarWidth)
    {
        // No range check is made here or in the other size setters, so zero or negative values are
        // kept as given.
        AvtData.avatarWidth = avatarWidth;
    }


    /**
     * 获取默认的头像图片最大高度
     */
    public static int getAvatarHeight()
    {
        return avatarHeight;
    }

    /**
     * 设置默认的头像图片最大高度
     * @param avatarHeight 最大高度
     */
    public static void setAvatarHeight(int avatarHeight)
    {
        AvtData.avatarHeight = avatarHeight;
    }


    /**
     * 获取默认的头像缩略图片最大宽度
     */
    public static int getThumbnailWidth()
    {
        return thumbnailWidth;
    }

    /**
     * 设置默认的头像缩略图图片最大宽度
     * @param thumbnailWidth 最大宽度
     */
    public static void setThumbnailWidth(int thumbnailWidth)
    {
        AvtData.thumbnailWidth = thumbnailWidth;
    }


    /**
     * 获取默认的头像缩略图图片最大高度
     */
    public static int getThumbnailHeight()
    {
        return thumbnailHeight;
    }

    /**
     * 设置默认的头像缩略图图片最大高度
     * @param thumbnailHeight 最大高度
     */
    public static void setThumbnailHeight(int thumbnailHeight)
    {
        AvtData.thumbnailHeight = thumbnailHeight;
    }
}

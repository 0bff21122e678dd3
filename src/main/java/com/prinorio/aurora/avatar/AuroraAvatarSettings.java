/*
 * Holds the avatar SDK's start-up options as plain fields with getters and setters. Every field
 * starts at its AvtConstant default, so a caller changes only the options it needs before passing
 * the object to init. Nothing is validated or copied here.
 */
package com.prinorio.aurora.avatar;

import com.prinorio.aurora.avatar.constant.AvtConstant;

/**
 * Avatar SDK的初始化设置.
 * <p>
 *     Passed to AuroraAvatarApi.init, which copies every value into AvtData. The defaults are the
 *     same as AvtData's own.
 * </p>
 */
public class AuroraAvatarSettings
{
    /** 语言设置, 不能为null */
    private String lang = AvtConstant.LANG_AUTO;
    /** 日志打印等级 */
    private int logLevel = AvtConstant.LOG_LEVEL_ERROR;
    /** 缓存目录路径, null时使用应用目录下的aurora_image */
    private String cacheFolderPath = null;
    /** 服务器环境 */
    private String env = AvtConstant.ENV_SANDBOX;
    /** 头像图片最大宽度 */
    private int avatarWidth = AvtConstant.DEFAULT_AVATAR_WIDTH;
    /** 头像图片最大高度 */
    private int avatarHeight = AvtConstant.DEFAULT_AVATAR_HEIGHT;
    /** 缩略图图片最大宽度 */
    private int thumbnailWidth = AvtConstant.DEFAULT_THUMBNAIL_WIDTH;
    /** 缩略图图片最大高度 */
    private int thumbnailHeight = AvtConstant.DEFAULT_THUMBNAIL_HEIGHT;
    
    public String getLang()
    {
        return lang;
    }
    
    /**
     * One of AvtConstant.LANG_*. It must not be null, since MultiLangHandler calls equals on it.
     */
    public void setLang(String lang)
    {
        // Only the reference is stored; nothing is checked until the language is looked up.
        this.lang = lang;
    }
    
    public int getLogLevel()
    {
        return logLevel;
    }
    
    /**
     * One of AvtConstant.LOG_LEVEL_*.
     */
    public void setLogLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }
    
    public String getCacheFolderPath()
    {
        return cacheFolderPath;
    }
    
    /**
     * A missing trailing "/" is added by init.
     */
    public void setCacheFolderPath(String cacheFolderPath)
    {
        this.cacheFolderPath = cacheFolderPath;
    }
    
    public String getEnv()
    {
        return env;
    }
    
    /**
     * One of AvtConstant.ENV_*. It chooses the upload and getinfos server.
     */
    public void setEnv(String env)
    {
        this.env = env;
    }
    
    public int getAvatarWidth()
    {
        return avatarWidth;
    }
    
    /**
     * Width the chosen image is cropped and scaled toward once init has copied it into AvtData; 0
     * or less makes SelectAvatarHandler keep the source width.
     */
    public void setAvatarWidth(int avatarWidth)
    {
        this.avatarWidth = avatarWidth;
    }
    
    public int getAvatarHeight()
    {
        return avatarHeight;
    }
    
    /**
     * Together with the width it sets the crop's aspect ratio; e.g. 640 by 480 crops a 1200x1200
     * photo to its middle 1200x900.
     */
    public void setAvatarHeight(int avatarHeight)
    {
        this.avatarHeight = avatarHeight;
    }
    
    public int getThumbnailWidth()
    {
        return thumbnailWidth;
    }
    
    public void setThumbnailWidth(int thumbnailWidth)
    {
        this.thumbnailWidth = thumbnailWidth;
    }
    
    public int getThumbnailHeight()
    {
        return thumbnailHeight;
    }
    
    public void setThumbnailHeight(int thumbnailHeight)
    {
        this.thumbnailHeight = thumbnailHeight;
    }
}

/*
 * Helpers for avatar storage. One checks whether external storage is mounted. The others build
 * cache keys by joining an id with a per-kind suffix from AvtConstant, so the avatar and thumbnail
 * keys for one id differ only after the dot.
 */
package com.prinorio.aurora.avatar.util;

import android.os.Environment;

import com.prinorio.aurora.avatar.constant.AvtConstant;

/**
 * Avatar工具类
 */
public class AvtUtil {

    /**
     * True only when the state equals MEDIA_MOUNTED, so read-only or removed media count as no
     * card.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Joins the id and suffix with a dot, e.g. "42" and "avatar" give "42.avatar".
     */
    public static String getImageKey(String auroraIdStr, String suffix) {
        StringBuilder imageKeyBuilder = new StringBuilder();
        imageKeyBuilder.append(auroraIdStr);
        imageKeyBuilder.append(".");
        imageKeyBuilder.append(suffix);
        return imageKeyBuilder.toString();
    }

    
     /**
      * Full-size key for the id, sharing its prefix with the thumbnail key below.
      */
     public static String getAvatarImageKey(String auroraIdStr) { return
     getImageKey(auroraIdStr, AvtConstant.AVATAR_IMAGE_SUFFIX); }
     
     
     public static String getAvatarThumbnailImageKey(String auroraIdStr) {
     return getImageKey(auroraIdStr, AvtConstant.AVATAR_THUMBNAIL_IMAGE_SUFFIX); }
     
}

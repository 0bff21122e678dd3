/*
 * Carries the image key for one download request; ObtainAvatarHandler sets it from each ImageInfo
 * before building the download command.
 */
package com.prinorio.aurora.avatar.command.input;

/**
 * 按默认参数下载头像图标的Http请求参数类
 */
public class DownloadImageHttpInput extends HttpInput {
    /** 头像图片Key */
    String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

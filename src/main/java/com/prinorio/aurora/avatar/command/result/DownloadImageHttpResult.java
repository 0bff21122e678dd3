/*
 * Download result that adds the decoded Bitmap to HttpResult's status codes; ObtainAvatarHandler
 * recycles it once cached.
 */
package com.prinorio.aurora.avatar.command.result;

import android.graphics.Bitmap;

/**
 * 头像图片下载的Http请求结果类
 */
public class DownloadImageHttpResult extends HttpResult {
    Bitmap image;   // 图片对象

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}

/*
 * Adds the upload reply's server time and image url to the common HttpResult fields, as
 * package-visible values with accessors.
 */
package com.prinorio.aurora.avatar.command.result;

/**
 * 头像图片上传的Http请求结果类
 */
public class UploadImageResult extends HttpResult {
    /**
     * The server's modification time of the uploaded image, from the reply's "LastModified". It is
     * stored in the cache entry so a later getinfos check treats the image as current.
     */
    long lastModified;  // 服务器上图片的最后修改时间

    /**
     * Url of the image on the server; null until set.
     */
    String url;         // 服务器上图片的URL

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

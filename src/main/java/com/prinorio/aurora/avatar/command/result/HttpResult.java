/*
 * Base result with two status codes, the server's ret and the HTTP status; ObtainAvatarHandler
 * caches a download only when ret is 0.
 */
package com.prinorio.aurora.avatar.command.result;

/**
 * Http请求返回结果类.
 * <p>
 *     各Http请求结果类从此类派生.
 * </p>
 */
public class HttpResult {
	/** 与服务器交互的状态码 */
	public int ret;

	/** Http的状态码 */
	public int httpStatus;

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
}

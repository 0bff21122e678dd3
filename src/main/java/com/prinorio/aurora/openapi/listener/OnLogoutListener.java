package com.prinorio.aurora.openapi.listener;

/**
 * 登出回调类
 */
public interface OnLogoutListener {
    /**
     * 接口回调
     * @param ret                          状态码
     */
    public void onFinished(int ret);
}

package com.prinorio.aurora.openapi.listener;

import com.prinorio.aurora.openapi.AuroraUser;

/**
 * 登录回调类
 */
public interface OnLoginListener {
    /**
     * 接口回调
     * @param ret                          状态码
     * @param extra                        用户信息
     */
    public void onFinished(int ret, AuroraUser extra);
}

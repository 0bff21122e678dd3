package com.prinorio.aurora.openapi.listener;

/**
 * 支付回调类
 */
public interface OnPayListener {
    /**
     * 支付接口回调
     * @param ret                          状态码
     */
    public void onFinished(int ret);
}

package com.braroza.openapi.listener;

/**
 * 平台状态情况回调接口
 *
 */
public abstract class PlatformListener {

    /**
     * 需要用到新的token和openId
     * @param openId 新的openId
     * @param openToken 新的openToken
     */
    public void onBindAccountSuccess(String openId, String openToken) {}

    /**
     * Every callback here has an empty default body, so a subclass overrides only the events it
     * needs.
     */
    public void onAvatarChanged() {}

    /**
     * 需要用到旧的token和openId
     */
    public void onLogout() {}

    /**
     * 需要用到的新的token和openId
     * @param openId 登录后的openId
     * @param openToken 登录后的openToken
     */
    public void onLogin(String openId, String openToken) {}

    /**
     * 游戏中退出SDK，game clent 游戏退出
     */
    public void onExit() {}

    public void onChargeSuccess() {}
}

/*
 * Holds the login request fields, each filled through its own setter. An int field that is never
 * set stays 0, and a String field that is never set stays null.
 */
package com.prinorio.aurora.command.input;

/**
 * 登录请求参数
 */
public class LoginHttpInput extends HttpInput {

    int auroraAppId;

    String openId;

    String openToken;

    int platformId;

    String uuid;

    public void setAuroraAppId(int auroraAppId) {
        this.auroraAppId = auroraAppId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Holds the charge request fields, each set one at a time through its setter. Because field names
 * act as request parameter names, renaming a field changes what is sent.
 */
package com.prinorio.aurora.command.input;

/**
 * 支付充值请求参数
 */
public class TradeChargeHttpInput extends HttpInput {

    /**
     * An int field that is never set keeps 0 rather than being absent, while a String field that
     * is never set stays null.
     */
    int auroraAppId;

    int platformId;

    String auroraId;

    String openToken;

    String uuid;

    // 总价
    int total;

    // 商品名称
    String itemName;

    // 商品数量
    int count;

    // 透传信息
    String callbackInfo;

    public void setAuroraAppId(int auroraAppId) {
        this.auroraAppId = auroraAppId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setAuroraId(String auroraId) {
        this.auroraId = auroraId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * No checks are made on this value or on any other setter here; values are stored as given.
     */
    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}

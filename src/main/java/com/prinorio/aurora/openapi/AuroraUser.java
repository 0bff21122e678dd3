/*
 * Holds the user data a login produces: an Aurora id, an open token and a platform enum. It has
 * plain getters and setters and no checks. The fields are package-private, so classes in this
 * package can also set them directly. Each field starts as null until it is set.
 */
package com.prinorio.aurora.openapi;

import com.prinorio.aurora.constant.AuroraPlatformDef;

/**
 * 自定的User信息
 */
public class AuroraUser {
    
    // AuroraId
    String             auroraId;
    
    // openToken
    String             openToken;
    
    // 平台Enum
    AuroraPlatformDef.PlatformEnum       platform;
    
    /**
     * 获得自定AuroraId
     * @return
     */
    public String getAuroraId() {
        // Returns null until setAuroraId is called or the field is assigned within the package.
        return auroraId;
    }
    
    /**
     * 赋值自定义AuroraId
     * @param auroraId
     */
    public void setAuroraId(String auroraId) {
        this.auroraId = auroraId;
    }
    
    /**
     * 获得自定openToken
     * @return
     */
    public String getOpenToken() {
        return openToken;
    }
    
    /**
     * 赋值自定义openToken
     * @param openToken
     */
    public void setOpenToken(String openToken) {
        // Stored as given; null and empty values are accepted.
        this.openToken = openToken;
    }
    
    /**
     * 获得平台类型
     */
    public AuroraPlatformDef.PlatformEnum getPlatform() {
        return platform;
    }
    
    /**
     * 赋值平台类型
     */
    public void setPlatform(AuroraPlatformDef.PlatformEnum platform) {
        this.platform = platform;
    }
}

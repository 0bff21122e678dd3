/*
 * Reads the shared SDK parameters from the static AuroraData on every call and keeps no state of
 * its own.
 */
package com.prinorio.aurora.openapi;

import com.prinorio.aurora.constant.AuroraPlatformDef;
import com.prinorio.aurora.data.AuroraData;

/**
 * 公共参数
 */
public class AuroraSettings {
    /**
     * 返回服务端分配的appId
     * @return 服务端分配的appId
     */
    public int getAuroraAppId() {
        // Read fresh on each call, so the value reflects AuroraData at that moment.
        return AuroraData.getAuroraAppId();
    }
    
    /**
     * 返回平台类型
     * @return 由platform id转换得到的平台类型
     */
    public AuroraPlatformDef.PlatformEnum getPlatform() {
        // AuroraData stores a numeric platform id; AuroraPlatformDef converts it to the enum on
        // every call.
        return AuroraPlatformDef.platformIdToPlatformEnum(AuroraData.getPlatformId());
    }
    
    /**
     * 返回当前环境参数
     * @return 当前环境参数
     */
    public String getEnv() {
        return AuroraData.getEnv();
    }
}

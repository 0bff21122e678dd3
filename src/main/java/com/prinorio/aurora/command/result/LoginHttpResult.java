/*
 * Login reply; parseGeneralResult fills auroraId from the JSON key of the same name, reaching this
 * package-private field through reflection.
 */
package com.prinorio.aurora.command.result;

/**
 * 登录结果 <br/>
 */
public class LoginHttpResult extends HttpResult {

    /**
     * 全局统一id
     */
    String auroraId;

    public String getAuroraId() {
        return auroraId;
    }

    public void setAuroraId(String auroraId) {
        this.auroraId = auroraId;
    }
}

/*
 * Describes the login request for the shared HTTP command base: a GET to the login URL, pairing a
 * LoginHttpInput with the LoginHttpResult that receives the parsed reply.
 */
package com.prinorio.aurora.command;

import com.prinorio.aurora.command.input.LoginHttpInput;
import com.prinorio.aurora.command.result.LoginHttpResult;
import com.prinorio.aurora.constant.AuroraUrlDef;

/**
 * 登录命令 <br/>
 */
public class LoginHttpCmd extends BaseHttpCmd {

    public LoginHttpCmd(LoginHttpInput input, LoginHttpResult result) {
        super(input, result);
    }

    @Override
    protected HttpCmdInfo injectionHttpCmdInfo() {
        HttpCmdInfo httpCmdInfo = new HttpCmdInfo();
        httpCmdInfo.setHttpMethod(HttpCmdInfo.HttpMethod.GET);
        httpCmdInfo.setUrl(AuroraUrlDef.URL_AURORA_LOGIN);
        return httpCmdInfo;
    }

}

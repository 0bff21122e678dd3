/*
 * Builds the full request URLs by prefixing paths with the server address for the current
 * environment.
 */
package com.prinorio.aurora.constant;

import com.prinorio.aurora.data.AuroraData;

/**
 * Url定义 <br/>
 *
 */
public class AuroraUrlDef {

    /**
     * These static finals are computed once, when this class first loads, so AuroraData's env must
     * be set by then; later env changes do not alter these URLs.
     */
    public static final String URL_AURORA_LOGIN = getServerAddress() + "/account/login";

    public static final String URL_TRADE_CHARGE = getServerAddress() + "/trade/charge";

    private static String getServerAddress() {
        String env = AuroraData.getEnv();

        // A null env falls back to sandbox, and any value other than dev, sandbox or cn selects
        // HK, so hk and a mistyped name both give HK.
        if (env == null) {
            env = AuroraConstant.ENV_SANDBOX;
        }

        String serverAddress = "";
        if (env.equals(AuroraConstant.ENV_DEV)) {
            serverAddress = AuroraConstant.SERVER_ADDRESS_AURORA_SERVER_DEV;
        } else if (env.equals(AuroraConstant.ENV_SANDBOX)) {
            serverAddress = AuroraConstant.SERVER_ADDRESS_AURORA_SERVER_SANDBOX;
        } else if (env.equals(AuroraConstant.ENV_CN)) {
            serverAddress = AuroraConstant.SERVER_ADDRESS_AURORA_SERVER_CN;
        } else {
            serverAddress = AuroraConstant.SERVER_ADDRESS_AURORA_SERVER_HK;
        }
        return serverAddress;
    }

}

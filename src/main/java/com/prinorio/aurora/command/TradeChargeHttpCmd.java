/*
 * Describes the charge request for the shared HTTP command base: a GET to the trade charge URL,
 * with a TradeChargeHttpInput and a TradeChargeHttpResult to fill.
 */
package com.prinorio.aurora.command;

import com.prinorio.aurora.command.input.TradeChargeHttpInput;
import com.prinorio.aurora.command.result.TradeChargeHttpResult;
import com.prinorio.aurora.constant.AuroraUrlDef;

/**
 * 支付充值http命令 <br/>
 *
 */
public class TradeChargeHttpCmd extends BaseHttpCmd {

    public TradeChargeHttpCmd(TradeChargeHttpInput input, TradeChargeHttpResult result) {
        super(input, result);
    }

    @Override
    protected HttpCmdInfo injectionHttpCmdInfo() {
        HttpCmdInfo httpCmdInfo = new HttpCmdInfo();
        httpCmdInfo.setHttpMethod(HttpCmdInfo.HttpMethod.GET);
        // The URL was fixed when AuroraUrlDef first loaded, so it reflects the environment set at
        // that moment.
        httpCmdInfo.setUrl(AuroraUrlDef.URL_TRADE_CHARGE);
        return httpCmdInfo;
    }


}

/*
 * A charge result that adds the order number, tradeId, which is exposed here only through a
 * getter.
 */
package com.prinorio.aurora.command.result;

/**
 * 支付充值结果 <br/>
 */
public class TradeChargeHttpResult extends HttpResult {

    /**
     * 订单号
     */
    String tradeId;

    public String getTradeId() {
        return tradeId;
    }
}

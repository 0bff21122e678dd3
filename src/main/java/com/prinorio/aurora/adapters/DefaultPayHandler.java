/*
 * Runs the shared first stage of payment. It shows a loading indicator and sends a trade-charge
 * request built from stored session data and the caller's pay info. On success it posts the
 * returned trade id to the subclass's doPay on the handler's thread. A failed order is reported to
 * the listener with code -3002, and doPay is not called.
 */
package com.prinorio.aurora.adapters;

import android.app.Activity;
import android.os.Handler;

import com.prinorio.aurora.command.BaseHttpCmd;
import com.prinorio.aurora.command.TradeChargeHttpCmd;
import com.prinorio.aurora.command.input.TradeChargeHttpInput;
import com.prinorio.aurora.command.result.HttpResult;
import com.prinorio.aurora.command.result.TradeChargeHttpResult;
import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.common.AuroraUiHelper;
import com.prinorio.aurora.data.AuroraData;
import com.prinorio.aurora.openapi.AuroraPayInfo;
import com.prinorio.aurora.openapi.listener.OnPayListener;
import com.prinorio.aurora.util.log.AuroraLog;

public abstract class DefaultPayHandler {

	/**
	 * Created when the pay handler is constructed, so it binds to that thread's Looper, and the
	 * doPay post runs there.
	 */
	protected Handler mHandler = new Handler();

	public void pay(final Activity activity, final AuroraPayInfo auroraPayInfo,
			final OnPayListener auroraListener) {
		AuroraLog.d("pay call.");
		
		AuroraUiHelper.showLoading(activity, "");

		TradeChargeHttpInput input = new TradeChargeHttpInput();
		input.setAuroraAppId(AuroraData.getAuroraAppId());
		input.setPlatformId(AuroraData.getPlatformId());
		input.setAuroraId(AuroraData.getAuroraId());
		input.setOpenToken(AuroraData.getOpenToken());
		input.setUuid(AuroraData.getUuid());
		input.setTotal(auroraPayInfo.getTotal());
		input.setItemName(auroraPayInfo.getGoodsName());
		input.setCount(auroraPayInfo.getCount());
		input.setCallbackInfo(auroraPayInfo.getCallbackInfo());

		// The command fills this object while it runs; the callback reads the trade id from here,
		// not from ret.
		final TradeChargeHttpResult result = new TradeChargeHttpResult();
		TradeChargeHttpCmd cmd = new TradeChargeHttpCmd(input, result);
		cmd.sendAsync(new BaseHttpCmd.HttpCmdCallback() {

			@Override
			public void onFinished(HttpResult ret) {
				AuroraUiHelper.hideLoading();
				
				// Zero is the only success value; any other result fails the order.
				if (ret.getRet() == 0) {
					AuroraLog.d("Create order success, tradeId=" + result.getTradeId());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// 下单成功，可以进行支付
							doPay(activity, auroraPayInfo, result.getTradeId(), auroraListener);
						}
					});

				} else {
					// 下单失败
					AuroraCallbackHelper.callbackPay(auroraListener, -3002);
				}
			}
		});
	}

	protected abstract void doPay(Activity activity, AuroraPayInfo auroraPayInfo,
			String tradeId, OnPayListener auroraListener);
}

/*
 * Completes a payment through BraroZaApi once the Aurora order exists, converting the amount and
 * passing the Aurora trade id as the platform callback info.
 */
package com.prinorio.aurora.adapters.kala.overseas;

import android.app.Activity;

import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.KalaPayInfo;
import com.prinorio.aurora.adapters.DefaultPayHandler;
import com.prinorio.aurora.common.AuroraCallbackHelper;
import com.prinorio.aurora.openapi.AuroraPayInfo;
import com.prinorio.aurora.openapi.listener.OnPayListener;

public class KalaOverseasPayHandler extends DefaultPayHandler {

	@Override
	protected void doPay(Activity activity, final AuroraPayInfo auroraPayInfo, String tradeId, final OnPayListener auroraListener) {
		KalaPayInfo kalaPayInfo = new KalaPayInfo();
		kalaPayInfo.setProductId(auroraPayInfo.getProductId());

		// 实际价格 = 传入的价格/10 ，如果这个值有小数，则进一位。
		int total = auroraPayInfo.getTotal() / 10 + (auroraPayInfo.getTotal() % 10 == 0 ? 0 : 1);
		kalaPayInfo.setTotal(total);
		kalaPayInfo.setCount(auroraPayInfo.getCount());
		// The Aurora trade id replaces the caller's callbackInfo here; the caller's value was
		// already sent in the order request.
		kalaPayInfo.setCallbackInfo(tradeId);
		kalaPayInfo.setGoodsName(auroraPayInfo.getGoodsName());
		
		BraroZaApi.getInstance().pay(activity, kalaPayInfo, new com.braroza.openapi.listener.OnPayListener() {

			@Override
			public void onPaySuccess(String info, String extra) {
				// Success reports 3000. Every platform failure code becomes -3002, the same code
				// used when order creation fails.
				AuroraCallbackHelper.callbackPay(auroraListener, 3000);
			}

			@Override
			public void onPayFail(int code, String message) {
				AuroraCallbackHelper.callbackPay(auroraListener, -3002);
			}
		});
	}

}

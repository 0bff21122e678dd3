/*
 * Callbacks through which a payment reports either an order id with its pass-through text, or a
 * failure code and message.
 */
package com.braroza.openapi.listener;

/**
 * 支付结果回调
 */
public abstract class OnPayListener {

	/**
	 * @param orderId 订单号
	 * @param extra 透传信息
	 */
	public abstract void onPaySuccess(String orderId, String extra);

	public abstract void onPayFail(int code, String msg);
}

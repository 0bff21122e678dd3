/*
 * Carries one purchase request: product, price, quantity, pass-through info and name. Total, count
 * and goodsName can only be set; the product id and callback info can also be read back.
 */
package com.braroza.openapi;

/**
 * 支付信息
 */
public class KalaPayInfo {

	// 商品Id, the Google Play sku
	private String productId;

	// 总价
	private int total;

	// 商品数量
	private int count;

	// 透传信息, sent back with the order
	private String callbackInfo;

	// 商品名称
	private String goodsName;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}

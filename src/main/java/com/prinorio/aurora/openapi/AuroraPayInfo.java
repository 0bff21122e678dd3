/*
 * A plain holder for what the game pays for: product id, goods name, count, total price and a
 * pass-through string. Each field has one getter and one setter and no checks. A null name, or a
 * zero or negative count or total, is therefore kept exactly as given.
 */
package com.prinorio.aurora.openapi;

/**
 * 自定的支付信息
 */
public class AuroraPayInfo {
    
    // 商品Id
    String             productId;
    
    // 商品名称
    String             goodsName;
    
    // 商品数量
    int                count;
    
    // 总价
    int                total;
    
    // 透传信息
    String             callbackInfo;
    
    /**
     * 获得商品Id
     * @return
     */
    public String getProductId() {
        return productId;
    }
    
    /**
     * 赋值商品Id
     * @param productId
     */
    public void setProductId(String productId) {
        // productId has no matching field in TradeChargeHttpInput, which carries itemName, count,
        // total and callbackInfo instead.
        this.productId = productId;
    }
    
    /**
     * 获得商品名称
     * @return
     */
    public String getGoodsName() {
        // Sent to the Aurora server as itemName.
        return goodsName;
    }
    
    /**
     * 赋值商品名称
     * @param goodsName
     */
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
    
    /**
     * 获得商品数量
     * @return
     */
    public int getCount() {
        return count;
    }
    
    /**
     * 赋值商品数量
     * @param count
     */
    public void setCount(int count) {
        // Stored without a range check; a count of 0 or below is kept as given.
        this.count = count;
    }
    
    /**
     * 获得总价
     * @return
     */
    public int getTotal() {
        // The Aurora order gets this value as it is; the Kala pay handler divides it by 10,
        // rounding up.
        return total;
    }
    
    /**
     * 赋值总价
     * @param total
     */
    public void setTotal(int total) {
        this.total = total;
    }
    
    /**
     * 获得透传信息
     * @return
     */
    public String getCallbackInfo() {
        return callbackInfo;
    }
    
    /**
     * 赋值透传信息
     * @param callbackInfo
     */
    public void setCallbackInfo(String callbackInfo) {
        // Matches the callbackInfo field of TradeChargeHttpInput.
        this.callbackInfo = callbackInfo;
    }
}

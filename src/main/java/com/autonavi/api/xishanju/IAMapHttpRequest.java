package com.autonavi.api.xishanju;

/**
 * 
 * @ClassName: IAMapHttpRequest
 * @Description: 用于下载数据
 *
 */
public interface IAMapHttpRequest {
    /**
     * 
     * @Title: doGet
     * @Description: 用户下载瓦片数据
     * @param tileID 待下载瓦片id
     * @param cb 下载完成时回调
     */
    void doGet(AMapTileID tileID ,OnGetTileDataCallBack cb);
}

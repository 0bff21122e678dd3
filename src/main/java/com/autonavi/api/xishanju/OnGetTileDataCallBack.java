package com.autonavi.api.xishanju;

/**
 * 
 * @ClassName: OnGetTileDataCallBack
 * @Description: 回调接口
 *
 */
public interface OnGetTileDataCallBack {
    /**
     * These are the errorcode values. Interface fields are implicitly static and final, so they
     * cannot be reassigned.
     */
    public static int SUCCESSCODE = 0;
    public static int NETERRCODE = 1;
    
    /**
     * 
     * @Title: onCallBack
     * @Description: 数据下载完成时回调
     * @param array 瓦片图像数据
     * @param length 瓦片图像数据的字节数
     * @param tileID 瓦片坐标
     * @param errorcode 错误码
     */
    void onCallBack(byte[] array, int length, AMapTileID tileID, int errorcode);
}

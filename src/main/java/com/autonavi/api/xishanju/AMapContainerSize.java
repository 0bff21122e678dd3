package com.autonavi.api.xishanju;

/**
 * 表示地图大小
 */
public class AMapContainerSize {
	/**
	 * AMapTile halves both sides with ">> 1", so an odd width such as 1081 puts the centre at
	 * pixel 540.
	 */
	private int width;
	private int height;
	
	/**
	 * 构建地图可视区域size
	 * 
	 * @param width View的宽度
	 * @param height View的高度
	 */
	public AMapContainerSize(int width, int height){

		this.width = width;
		this.height = height;
	}
	
	
	/**
	 * 获取地图View的高度
	 * 
	 * @return 地图View的高度int
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 获取地图View的宽度
	 * @return  地图View的宽度int
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设定地图View的高度
	 * 
	 * @param mHeight 地图View的高度int
	 */
	public void setHeight(int mHeight) {
		this.height = mHeight;
	}

	/**
	 * 设定地图View的宽度
	 * 
	 * @param mWidth 地图View的宽度int
	 */
	public void setWidth(int mWidth) {
		this.width = mWidth;
	}

}

/*
 * Pair of pixel coordinates on the map view, set once in the constructor; no method changes them
 * afterwards.
 */
package com.autonavi.api.xishanju;

/**
 * 表示地图View上的一个屏幕点（像素）
 */
public class AMapScreenPoint {
	private int x;
	private int y;

	/**
	 * 构建屏幕点
	 * 
	 * @param x 屏幕点的x
	 * @param y 屏幕点的y
	 */
	public AMapScreenPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 获取屏幕点的x
	 * 
	 * @return 屏幕点的x int
	 */
	public int getX() {
		return x;
	}

	/**
	 * 获取屏幕点的y
	 * 
	 * @return 屏幕点的y int
	 */
	public int getY() {
		return y;
	}
}

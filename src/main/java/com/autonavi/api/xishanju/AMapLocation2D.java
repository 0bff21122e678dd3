package com.autonavi.api.xishanju;

/**
 * 表示一个平面坐标，可以表示为经纬度也可以表示为墨卡托投影坐标<br>
 * 初始化方法提供(longtitude, latitude)参数，表示传入X,Y值<br>
 * 如xy为墨卡托投影坐标，则getLongtitude()，getLatitude()方法返回为X, Y<br>
 */
public class AMapLocation2D {

	/**
	 * When used as a projection point, these fields hold Mercator X in longitude and Y in
	 * latitude.
	 */
	private double longitude;
	private double latitude;
	
	
	
	/**
	 * 构造函数
	 * 
	 * @param longtitude 经度，墨卡托投影X(x, y)
	 * @param latitude 纬度，墨卡托投影Y(x, y)
	 */
	public AMapLocation2D(double longtitude, double latitude) {

		// The constructor takes longitude first and latitude second, the reverse of the assignment
		// order here.
		this.latitude = latitude;
		this.longitude = longtitude;
	}
	
	/**
	 * 表示获取坐标对象的纬度
	 * 
	 * @return 纬度值
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * 表示获取坐标对象的经度
	 * 
	 * @return 经度值
	 */
	public double getLongtitude() {
		return longitude;
	}
	
	/**
	 * 表示设置坐标对象的纬度
	 * 
	 * @param mLatitude 纬度值
	 */
	public void setLatitude(double mLatitude) {
		this.latitude = mLatitude;
	}
	
	/**
	 * 表示设置坐标对象的经度
	 * 
	 * @param mLongtitude 经度值
	 */
	public void setLongtitude(double mLongtitude) {
		this.longitude = mLongtitude;
	}
}

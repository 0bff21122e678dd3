/*
 * Value object for a tile's column, row and zoom. Equality and hash both use all three numbers, so
 * equal ids find the same entry in hash-based maps.
 */
package com.autonavi.api.xishanju;

/**
 * 表示一张地图瓦片的编号（x、y、缩放级别z）
 */
public class AMapTileID {
	private int x;
	private int y;
	private int z;

	/**
	 * 构建瓦片编号
	 * 
	 * @param x 瓦片的x
	 * @param y 瓦片的y
	 * @param z 缩放级别
	 */
	public AMapTileID(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * 获取瓦片的x
	 * 
	 * @return 瓦片的x int
	 */
	public int getX() {
		return x;
	}

	/**
	 * 获取瓦片的y
	 * 
	 * @return 瓦片的y int
	 */
	public int getY() {
		return y;
	}

	/**
	 * 获取缩放级别
	 * 
	 * @return 缩放级别int
	 */
	public int getZ() {
		return z;
	}

	/**
	 * Used as a map key: two ids are equal when x, y and z are.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(o instanceof AMapTileID)) {
			return false;
		}
		AMapTileID other = (AMapTileID) o;
		return x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		// Mixes z, x and y with the multiplier 31, which keeps swapped coordinates apart: x=2,
		// y=3, z=1 gives (31+2)*31+3 = 1026, while x=3, y=2 gives 1056.
		return (z * 31 + x) * 31 + y;
	}
}

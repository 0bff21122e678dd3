/*
 * Plain holder for integer screen coordinates returned by location conversion.
 */
package com.prinorio.fancy.amap;

public class ScreenPoint {
	public int x;
	public int y;
	public ScreenPoint(int _x, int _y) {
		this.x = _x;
		this.y = _y;
	}
}

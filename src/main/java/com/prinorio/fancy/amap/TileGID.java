/*
 * Plain holder for tile x, y and z values copied from a tile id.
 */
package com.prinorio.fancy.amap;

public class TileGID {
	public int x;
	public int y;
	public int z;
	
	public TileGID(int _x, int _y, int _z) {
		this.x = _x;
		this.y = _y;
		this.z = _z;
	}
}

package com.prinorio.fancy.stylestring;

/**
 * width and height include the shadow padding, while the realBound fields exclude it. data stays
 * null when only sizes were computed.
 */
public class UIStyleStringRenderRet {
	// fill up out param
	public byte[] data = null;
	public int width = 0;
	public int height = 0;
	public int size = 0; // data size
	
	// fill up out param
	public float shadowFixedX = 0.0f;
	public float realBoundWidth = 0.0f;
	public float realBoundHeight = 0.0f;
}

/*
 * Holds the input for one styled-text render: the text, its layout bounds, the default attributes
 * and the per-range attributes. The renderer writes the measured size and the shadow anchor offset
 * back into it.
 */
package com.prinorio.fancy.stylestring;

import java.util.Vector;

public class UIStyleString {
	
	public String plainText = "";
	public float boundWidth = 0;
	public float boundHeight = 0;
	public UIStyleStringAttriField defaultAttri = new UIStyleStringAttriField();
	
	public int realBoundWidth;
	public int realBoundHeight;
	public float shadowFixedX;

	public Vector<UIStyleStringAttri> attriVec = new Vector<UIStyleStringAttri>();
	
	void addStyleStringAttri(UIStyleStringAttri attri) {
		attriVec.add(attri);
	}
	
	void clearAttris(){
		attriVec.clear();
	}
}

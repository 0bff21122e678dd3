/*
 * Default style for the whole text: font name, size, RGBA color bytes, shadow color, blur and
 * offset, and horizontal alignment.
 */
package com.prinorio.fancy.stylestring;

public class UIStyleStringAttriField {
	public String font = "SERIF";
	public float fontSize = 32;
	public byte[] color = new byte[4];
	public byte[] shadowColor = new byte[4];
	public float shadowBlur = 0.00001f;
	public float shadowX;
	public float shadowY;
	public UIStyleStringHorizonAlignment hAlignment = UIStyleStringHorizonAlignment.UIStyleStringHAlignLeft;
	
	UIStyleStringAttriField() {
		resetDefault();
	}
	
	void resetDefault() {
		color[0] = color[1] = color[2] = color[3] = (byte)0xFF;
		shadowColor[0] = shadowColor[1] = shadowColor[2] = 0; shadowColor[3] = (byte)0xFF;
		shadowX = 1.5f;
		shadowY = -1.5f;
		// Runs after color was set to all 0xFF, leaving opaque red (255, 0, 0, 255) as the default
		// text color. shadowColor ends as opaque black.
		color[1] = color[2] = 0;
	}
}

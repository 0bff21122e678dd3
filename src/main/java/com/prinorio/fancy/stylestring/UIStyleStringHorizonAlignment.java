/*
 * Horizontal alignment choices; the renderer maps each one to a layout alignment and a shadow
 * anchor offset.
 */
package com.prinorio.fancy.stylestring;

public enum UIStyleStringHorizonAlignment {
	UIStyleStringHAlignLeft,
	UIStyleStringHAlignCenter,
	UIStyleStringHAlignRight
	}

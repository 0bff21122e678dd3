/*
 * Describes one styled range of the text, starting at position and covering length characters,
 * with string attributes such as font, size and color.
 */
package com.prinorio.fancy.stylestring;

import java.util.HashMap;

public class UIStyleStringAttri {
	public int position;
	public int length;
	public HashMap<String, String> attriMap;
	
	public UIStyleStringAttri(int _position, int _length) {
		position = _position;
		length = _length;
		attriMap = new HashMap<String, String>();
	}
	
	public void addAttri(String key, String value) {
		attriMap.put(key, value);
	}
}

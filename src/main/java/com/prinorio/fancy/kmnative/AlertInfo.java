package com.prinorio.fancy.kmnative;

/**
 * One-button alert text; funcID is sent back when the button is pressed.
 */
public class AlertInfo{
	public String title;
	public String message;
	public String buttonName;
	public int funcID;
}

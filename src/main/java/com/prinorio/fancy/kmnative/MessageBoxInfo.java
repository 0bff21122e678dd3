package com.prinorio.fancy.kmnative;

/**
 * Message box text and buttons; funcID and the pressed button's index are sent back.
 */
public class MessageBoxInfo{
	public String title;
	public String message;
	public int funcID;
	public String[] buttons;
}

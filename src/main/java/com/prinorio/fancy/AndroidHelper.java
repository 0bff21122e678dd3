/*
 * Passes the game's meta-data lookups straight to AuroraUtil. Both therefore read the manifest the
 * same way, and neither returns null.
 */
package com.prinorio.fancy;

import android.content.Context;

import com.prinorio.aurora.util.AuroraUtil;

/**
 * Manifest meta-data for the game's own settings.
 */
public class AndroidHelper {
	/**
	 * The value as text ("" when the key is missing).
	 */
	public static String getMetaDataValue(Context context, String name) {
		return AuroraUtil.getMetaDataValue(context, name);
	}
}

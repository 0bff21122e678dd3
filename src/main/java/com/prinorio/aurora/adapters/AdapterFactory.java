/*
 * Creates the platform adapter by reflection from a class name stored in app meta-data, through a
 * lazily created singleton factory.
 */
package com.prinorio.aurora.adapters;

import android.content.Context;

import com.prinorio.aurora.util.AuroraUtil;

public class AdapterFactory {

	private static AdapterFactory instance = null;

	private AdapterFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one factory.
	 */
	public static synchronized AdapterFactory getInstance() {
		if (instance == null) {
			instance = new AdapterFactory();
		}

		return instance;
	}

	public BaseAdapter createAdapter(Context context) {
		String adapterName = AuroraUtil.getMetaDataValue(context,
				"com.prinorio.aurora.AURORA_ADAPTER_CLASS_NAME");
		return createAdapterFromName(adapterName);
	}

	public BaseAdapter createAdapterFromName(String adapterName) {
		try {
			Class<?> adapterClass = Class.forName(adapterName);
			return (BaseAdapter) adapterClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}

/*
 * Supplies the Play licensing and expansion-download settings. The public key and expansion file
 * size are read from manifest metadata through AndroidHelper and cached in fields. The salt is
 * fixed. The expansion file's directory and name are built from shared storage, the package name
 * and the version code.
 */
package com.prinorio.fancy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;

public class GooglePlayConfig {
	// Placeholder salt; supply the application's own 20 bytes.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	private static final String PUBLIC_KEY_METADATA_NAME = "GOOGLE_PLAY_PUBLIC_KEY";
	private static final String EXPANSION_FILE_SIZE_METADATA_NAME = "GOOGLE_PLAY_EXPANSION_FILE_SIZE";
	private static final String EXPANSION_FILE_PATH_PREFIX = "/Android/obb/";
	private Context context;
	private String googlePlayPublicKey = null;
	private long expansionFileSize = 0l;

	public GooglePlayConfig(Context context) {
		this.context = context;
	}

	public String getPublicKey() {
		// The key is looked up once and then served from the field; a null result leaves the field
		// null, so the next call looks it up again.
		if (googlePlayPublicKey == null) {
			googlePlayPublicKey = AndroidHelper.getMetaDataValue(context,
					PUBLIC_KEY_METADATA_NAME);
		}
		return googlePlayPublicKey;
	}

	public byte[] getSALT() {
		return SALT;
	}

	public String getExpansionApkFilePath() {
		String sharedStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// For example, with shared storage at /sdcard this gives /sdcard/Android/obb/ followed by
		// the package name.
		return sharedStoragePath + EXPANSION_FILE_PATH_PREFIX
				+ context.getPackageName();
	}

	public String getExpansionApkFileName() {
		final PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String expansionFileName = Helpers.getExpansionAPKFileName(context,
				true, versionCode);
		return expansionFileName;
	}

	public long getExpansionFileSize() {
		// Zero doubles as "not loaded yet", so a metadata size of 0 is read again on every call; a
		// value Long.valueOf cannot parse throws NumberFormatException.
		if (expansionFileSize == 0) {
			String sizeString = AndroidHelper.getMetaDataValue(context,
					EXPANSION_FILE_SIZE_METADATA_NAME);
			expansionFileSize = Long.valueOf(sizeString);
		}

		return expansionFileSize;
	}
}

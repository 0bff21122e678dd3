// Stand-in for the Play expansion-file downloader class Helpers: expansion-file names and the
// texts of the download screen.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.prinorio.fancy.R;

import java.io.File;
import java.util.Locale;

public class Helpers {
	private static final String EXP_PATH = "/Android/obb/";

	/**
	 * "main." or "patch.", then versionCode and the package name, e.g. main.3.com.example.obb.
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * True if <shared storage>/Android/obb/<package>/<fileName> exists with exactly fileSize
	 * bytes. A file of another size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize,
			boolean deleteFileOnMismatch) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ EXP_PATH + c.getPackageName(), fileName);
		if (!file.exists()) {
			return false;
		}
		if (file.length() == fileSize) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}

	/**
	 * The app's text for a download state: 4 downloading, 5 completed, 8 and 9 paused for
	 * cellular permission, anything else unknown.
	 */
	public static int getDownloaderStringResourceIDFromState(int state) {
		// Only these four states get their own text in this stub; the library gives each
		// downloader state its own.
		switch (state) {
		case 4:
			return R.string.state_downloading;
		case 5:
			return R.string.state_completed;
		case 8:
		case 9:
			return R.string.state_paused_need_cellular_permission;
		default:
			return R.string.state_unknown;
		}
	}

	/**
	 * The speed with one decimal, e.g. "12.5".
	 */
	public static String getSpeedString(float speed) {
		// speed is printed as given here; the library's version converts bytes per millisecond to
		// kilobytes per second, with two decimals.
		return String.format(Locale.US, "%.1f", speed);
	}

	/**
	 * Bytes done and total in megabytes, e.g. "1.00MB / 2.00MB".
	 */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576.0,
				overallTotal / 1048576.0);
	}

	/**
	 * "mm:ss" under an hour, "h:mm" from an hour on.
	 */
	public static String getTimeRemaining(long timeRemainingMillis) {
		long seconds = Math.max(0L, timeRemainingMillis) / 1000L;
		if (seconds < 3600L) {
			return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
		}
		long minutes = seconds / 60L;
		return String.format(Locale.US, "%d:%02d", minutes / 60L, minutes % 60L);
	}
}

/*
 * Small static helpers: read the device id, tie an activity to the close broadcast, and turn a
 * picked picture's Uri into a file path. The device id is read through the shared data handler's
 * application, so calling it before KLClient is set up throws AssertionError.
 */
package com.braroza.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.braroza.KLClient;
import com.braroza.contant.KLConstant;

public class KLUtil {

	/**
	 * The device id (ANDROID_ID); null where the device has none.
	 */
	public static String getUuid() {
		return Settings.Secure.getString(KLClient.getInstance().getDataHandler().getApplication()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Registers the SDK screen for the close broadcast (KLConstant.ACTION_CLOSE), which finishes
	 * it. The caller unregisters the returned receiver in onDestroy.
	 */
	public static BroadcastReceiver initStatusBar(final Activity activity) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every registered screen receives the same broadcast, so one send finishes all of
				// them.
				activity.finish();
			}
		};
		IntentFilter filter = new IntentFilter(KLConstant.ACTION_CLOSE);
		// From Android 13 a receiver registered this way must state whether other apps may send to
		// it. NOT_EXPORTED keeps it to this app; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		return receiver;
	}

	/**
	 * The file path of a picked picture: a file:// Uri's path, or the media store's path of a
	 * content:// Uri; null when there is none.
	 */
	public static String getPicPathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks only for the DATA column, so the path is the first column of the first row. An
		// empty result or a null cursor leaves the path null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}

/*
 * Handles the expansion downloader's alarm broadcast by passing the intent to
 * DownloaderClientMarshaller. The marshaller starts GooglePlayDownloaderService when a download is
 * still due.
 */
package com.prinorio.fancy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The downloader's alarm: restarts the download service if the expansion file still needs it.
 */
public class GooglePlayAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// If the package lookup throws, the exception is only printed, and the service is left
			// unstarted for this alarm.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					intent, GooglePlayDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

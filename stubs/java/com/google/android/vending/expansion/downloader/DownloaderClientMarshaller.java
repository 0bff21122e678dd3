// Stand-in for the Play expansion-file downloader class DownloaderClientMarshaller. The store
// download is not rebuilt: starting the download only starts the given service, and the stub
// does not connect to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	private static class Stub implements IStub {
		private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()));

		@Override
		public Messenger getMessenger() {
			return mMessenger;
		}

		@Override
		public void connect(Context c) {
		}

		@Override
		public void disconnect(Context c) {
		}
	}

	/**
	 * Ignores both arguments: no service is bound, and itf never gets the state, progress or
	 * connection callbacks that the library's stub forwards from the service.
	 */
	public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
		return new Stub();
	}

	/**
	 * Starts serviceClass and reports DOWNLOAD_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context,
			PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		return startDownloadService(context, serviceClass);
	}

	/**
	 * Starts serviceClass and reports DOWNLOAD_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return startDownloadService(context, serviceClass);
	}

	private static int startDownloadService(Context context, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}

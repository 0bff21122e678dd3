// Stand-in for the Play expansion-file downloader class impl.DownloaderService. The store
// download is not rebuilt: the service does nothing and cannot be bound.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		// Null here, so nothing can bind; the library's service returns its messenger's binder.
		return null;
	}
}

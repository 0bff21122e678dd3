/*
 * Expansion downloader service whose public key and salt come from a GooglePlayConfig bound to
 * this service; its alarms go to GooglePlayAlarmReceiver.
 */
package com.prinorio.fancy;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GooglePlayDownloaderService extends DownloaderService {

	private GooglePlayConfig config = new GooglePlayConfig(this);

	@Override
	public String getPublicKey() {
		return config.getPublicKey();
	}

	@Override
	public byte[] getSALT() {
		return config.getSALT();
	}

	@Override
	public String getAlarmReceiverClassName() {
		return GooglePlayAlarmReceiver.class.getName();
	}

}

// Stand-in for the Play expansion-file downloader class DownloaderServiceMarshaller. The store
// download is not rebuilt: the proxy only keeps what it is given.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

	private static class Proxy implements IDownloaderService {
		private final Messenger mServiceMessenger;
		private Messenger mClientMessenger;
		private int mFlags;

		Proxy(Messenger serviceMessenger) {
			mServiceMessenger = serviceMessenger;
		}

		@Override
		public void requestContinueDownload() {
		}

		@Override
		public void setDownloadFlags(int flags) {
			mFlags = flags;
		}

		@Override
		public void onClientUpdated(Messenger clientMessenger) {
			mClientMessenger = clientMessenger;
		}
	}

	public static IDownloaderService CreateProxy(Messenger msg) {
		return new Proxy(msg);
	}
}

// Stand-in for the Play expansion-file downloader class DownloaderServiceMarshaller. The store
// download is not rebuilt: the proxy does nothing.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

	private static class Proxy implements IDownloaderService {
		@Override
		public void requestContinueDownload() {
		}

		@Override
		public void setDownloadFlags(int flags) {
		}

		@Override
		public void onClientUpdated(Messenger clientMessenger) {
		}
	}

	/**
	 * Ignores msg, through which the library's proxy sends each request to the service.
	 */
	public static IDownloaderService CreateProxy(Messenger msg) {
		return new Proxy();
	}
}

/*
 * Serves images from a local cache keyed by URL. If the cached file exists, loadImage reports
 * success at once on the calling thread. Otherwise it starts a DownloadFileAsync into that path,
 * whose handler messages return through onDownloadError, onProgressUpdate and onPostExecute to the
 * listener. The fields keep one request's URL, view, dialog, listener and path for those later
 * callbacks.
 */
package com.braroza.utils;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.braroza.KLClient;

import java.io.File;

public class ImageRequest {

	private String mUrl;
	private View mView;
	private Dialog mDialog;
	private DownloadResultListener mListener;
	private Handler mHandler;
	private String mFilePath;

	/**
	 * Read once at class load, so KLClient's data handler must be ready before ImageRequest is
	 * first used.
	 */
	private static String mImagePath = KLClient.getInstance()
			.getDataHandler().getImgDir();

	public static String getFileName(String url) {

		// The image directory and the MD5 of the URL are joined with no separator added.
		return mImagePath + MD5.toMd5(url);
	}

	public void loadImage(String url, DownloadResultListener listener) {

		loadImage(url, null, null, listener);
	}

	public void loadImage(String url, View v, Dialog dialog,
			DownloadResultListener listener) {

		mUrl = url;
		mView = v;
		mDialog = dialog;
		mListener = listener;

		mFilePath = getFileName(url);
		File file = new File(mFilePath);

		if (file.exists()) {

			mListener.onSuccess(mFilePath, v, dialog);
		} else {

			mHandler = Tool.getHandler(ImageRequest.class, this);

			DownloadFileAsync downloder = new DownloadFileAsync(url,
					file.getParent(), file.getName(), mHandler);

			downloder.execute();
		}
	}

	public void onDownloadError() {

		KLLog.e("GameCenter", "loadImage onError. url:" + mUrl);
		mListener.onError(mFilePath);
	}

	public void onProgressUpdate(String progress) {

		mListener.onProgressUpdate(Integer.parseInt(progress), mDialog);
	}

	public void onPostExecute() {

		mListener.onSuccess(mFilePath, mView, mDialog);
	}

	public interface DownloadResultListener {

		public void onError(String path);

		public void onSuccess(String path, View v, Dialog d);

		public void onProgressUpdate(int percent, Dialog d);
	}

}

/*
 * Downloads one URL on a background thread and reports progress, errors and completion as app-wide
 * broadcasts. The constructors fix the local path and create its folder. startDownload reports
 * completion at once if the file already reaches the known size. Otherwise it starts a
 * SimpleDownloadThread, which calls back into the shared listener to update mState and send
 * broadcasts; pause and cancel drop the thread so the next start makes a new one.
 */
package com.braroza.utils;

import android.content.Intent;

import com.braroza.KLClient;

import java.io.File;
import java.util.Date;

public class SimpleThreadDownloader {
	public static final String ACTION_ON_UPDATE = "com.braroza.utils.download.onUpdate";
	public static final String ACTION_ON_ERROR = "com.braroza.utils.download.onError";
	public static final String ACTION_ON_COMPLETE = "com.braroza.utils.download.onComplete";
	public static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;
	public static final int WAITING = 4;
	public static final int CANCAL = 5;
	public static final int COMPLETE = 6;
	public static final int FAIL = 7;

	public String mUrl;
	public String mFilePath;
	public File mFile = null;
	public int mState = INIT;
	public int mFileSize = 0;

	SimpleDownloadThread thread = null;
	/**
	 * Callbacks from the download thread. Its counters live here rather than in the thread, so
	 * they persist when a new thread is started.
	 */
	DownloadListener listener = new DownloadListener() {
		long oldTime = 0;
		int packageSize = 0;
		int errorTimes = 0;

		@Override
		public void onUpdate(int size) {
			mState = DOWNLOADING;
			packageSize += size;
			// Progress is batched: bytes add up until there are more than 8192 and more than 1000
			// ms have passed since the last broadcast. Then "size" carries the bytes since that
			// broadcast and the count resets. E.g. with 4096-byte chunks the third makes 12288,
			// and since oldTime starts at 0 the first such batch is sent at once.
			if (packageSize > 8192) {
				long currentTime = new Date().getTime();
				if ((currentTime - oldTime) > 1000) {
					Intent intent = new Intent(ACTION_ON_UPDATE);
					intent.putExtra("size", packageSize);
					KLClient.getInstance().getDataHandler().getApplication()
							.sendBroadcast(intent);

					KLLog.d("onUpdate, packageSize:" + packageSize
							+ ", intent:" + intent.toString());

					oldTime = currentTime;
					packageSize = 0;
				}
			}
		}

		@Override
		public void onError(Exception ex) {
			mState = FAIL;
			// Post-increment: errors seen with the count at 0, 1 and 2 retry on the same thread
			// object, and the fourth error broadcasts. The count is kept for the downloader's
			// whole life.
			if (errorTimes++ >= 3) {
				Intent intent = new Intent(ACTION_ON_ERROR);
				intent.putExtra("error", ex.getMessage());
				KLClient.getInstance().getDataHandler().getApplication()
						.sendBroadcast(intent);
				KLLog.e(intent.toString());
			} else {
				KLLog.d("occur error, try again. errorTimes:" + errorTimes);
				thread.doDownload();
			}
		}

		@Override
		public void onComplete(String url) {
			mState = COMPLETE;
			KLLog.d("onComplete url:" + url);
			Intent intent = new Intent(ACTION_ON_COMPLETE);
			intent.putExtra("url", url);
			KLClient.getInstance().getDataHandler().getApplication()
					.sendBroadcast(intent);
			KLLog.d(intent.toString());
		}
	};
	private String mUrlMd5;

	public SimpleThreadDownloader(String url) {
		this(url, 0);
	}

	public SimpleThreadDownloader(String url, int fileSize) {
		this(url, fileSize, null);
	}

	public SimpleThreadDownloader(String url, int fileSize, String filePath) {
		this.mUrl = url;
		// The hash and size are set before init because the default path is built from both.
		this.mUrlMd5 = MD5.toMd5(this.mUrl);
		this.mFilePath = filePath;
		this.mFileSize = fileSize;

		init();
	}

	public void init() {
		if (mFilePath == null) {
			// E.g. ".../app.apk" gives ".apk"; a URL with no dot yields the whole URL as the
			// suffix. The download dir is joined with no separator added.
			String[] post = mUrl.split("\\.");
			int length = post.length;
			String postfix = "";
			if (post != null && length > 0) {
				postfix = "." + post[length - 1];
			}
			mFilePath = KLClient.getInstance().getDataHandler()
					.getDownloadDir() + mUrlMd5 + "_" + mFileSize + "_" + postfix;
		}

		mFile = new File(mFilePath);
		// 确认文件所在文件夹存在
		File path = mFile.getParentFile();
		if (path.exists() == false) {
			path.mkdirs();
		}
	}

	public boolean hasCompleted() {
		boolean flag = false;
		boolean exists = mFile.exists();
		// With no known size (0), a file on disk is never taken as complete.
		boolean sizeKnown = mFileSize > 0;

		if (exists == true && sizeKnown) {
			flag = true;
		}

		if (flag) {
			if (mFile.length() >= mFileSize) {
				return true;
			}
		}

		return false;
	}

	public void startDownload() {

		if (hasCompleted()) {
			listener.onComplete(mUrl);
		} else {
			// A thread that is still running is left alone, so repeated calls never start a second
			// download; one that has finished or failed is replaced.
			if (thread != null && thread.isAlive()) {

			} else {
				thread = new SimpleDownloadThread(mUrl, mFilePath, mFileSize,
						listener);
				thread.start();
			}
		}
	}

	public void pauseDownload() {
		mState = PAUSE;
		if (thread != null) {
			thread.pause();
		}
		// Dropping the reference makes the next startDownload create a fresh thread.
		thread = null;
	}

	public void cancelDownload() {
		mState = CANCAL;
		if (thread != null) {
			thread.pause();
		}
		thread = null;
		// deleteOnExit only marks the file for removal when the VM exits; it stays on disk until
		// then.
		mFile.deleteOnExit();
	}
}

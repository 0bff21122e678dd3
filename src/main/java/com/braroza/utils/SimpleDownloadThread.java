/*
 * Downloads one URL into a file on its own thread, resuming from whatever the file already holds.
 * doDownload compares the length on disk with the expected size and asks for the rest with an HTTP
 * Range header. writeFile then appends each chunk, and the listener hears of every chunk, of
 * completion or of an error. pause sets a volatile flag that the copy loop checks between chunks,
 * and start clears it again.
 */
package com.braroza.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class SimpleDownloadThread extends Thread {

	private String mUrl;
	private String mFilePath;
	private DownloadListener mListener;
	/**
	 * 0 makes doDownload ask the host for the size with a separate request, and -1 remains when
	 * the host sends no length.
	 */
	private long mFileSize;
	private volatile Boolean isStop = false;

	public SimpleDownloadThread(String url, String filePath, long fileSize,
			DownloadListener listener) {
		mUrl = url;
		mFilePath = filePath;
		mListener = listener;
		mFileSize = fileSize;
	}

	public HttpURLConnection getHttpConnetion(String pathUrl) throws IOException {
		URL url = new URL(pathUrl);
		KLLog.d("url=" + pathUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 利用HttpURLConnection对象从网络中获取网页数据
		// 设置超时间为8秒
		conn.setConnectTimeout(8 * 1000);
		conn.setRequestMethod("GET");

		return conn;

	}

	@Override
	public void start() {
		isStop = false;
		super.start();
	}

	public void pause() {
		isStop = true;
	}

	private boolean writeFile(RandomAccessFile randomFile, HttpURLConnection conn)
			throws IOException {
		boolean flag = false;
		InputStream is = conn.getInputStream();
		try {
			byte[] buffer = new byte[8 * 1024];
			int length;
			while ((length = is.read(buffer)) != -1) {// 不等于-1，说明下载没有结束；等于-1，说明下载完毕
				// The chunk just read is not written, but a resumed run starts from the file's
				// length, so that chunk is requested again.
				if (isStop) {
					is.close();
					return flag;
				}
				randomFile.write(buffer, 0, length);// 写入由缓冲区写一个无符号的字节到文件中。写从传递的字节数组缓冲区中开始（offset）。
				// The listener gets this chunk's byte count, not a running total.
				mListener.onUpdate(length);
			}
			is.close();
			flag = true;
		} catch (IOException exception) {
			is.close();
			throw exception;
		}
		return flag;
	}

	@Override
	public void run() {
		doDownload();
	}

	public void doDownload() {
		RandomAccessFile randomFile = null;
		HttpURLConnection conn = null;
		try {
			conn = getHttpConnetion(mUrl);

			KLLog.d("GameCenter", "url:%s, path:%s", mUrl, mFilePath);
			// Mode rw creates a missing file and keeps existing bytes, so its length is what
			// earlier runs downloaded.
			randomFile = new RandomAccessFile(mFilePath, "rw");// 指定随机访问，在不开启多线程的读写方式，该值可以被“r”或“rw”的字符串参数
			long fileLength = randomFile.length();
			if (mFileSize == 0) {
				HttpURLConnection sizeConn = getHttpConnetion(mUrl);
				mFileSize = sizeConn.getContentLength();
				sizeConn.disconnect();
			}
			if (fileLength > 0) {
				// With no size known (the host sent no length), the part on disk is resumed.
				if (mFileSize > 0 && fileLength >= mFileSize) {
					mListener
							.onComplete(mUrl);
					return;
				} else {
					// 断点继传
					String Range = "bytes=" + fileLength + "-";
					// Must be set before getContentLength below, because that call opens the
					// connection and request headers can no longer change.
					conn.setRequestProperty("Range", Range);
					KLLog.d("GameCenter", "Range:%s", Range);
				}
			}
			final int contentLength = conn.getContentLength();
			// -1 means the length is unknown, so the body is still copied, while 0 skips the copy
			// and reports completion.
			if (contentLength == -1 || contentLength > 0) {
				randomFile.seek(fileLength);
				if (!writeFile(randomFile, conn)) {
					// ...通知失败
					return;
				}
			}
			// 通知完成
			mListener.onComplete(mUrl);
		} catch (IOException e) {
			e.printStackTrace();
			// After a pause or cancel the downloader has let go of this thread: no report.
			if (!isStop) {
				mListener.onError(e);
			}
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

	}

}

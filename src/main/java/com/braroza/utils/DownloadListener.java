/*
 * The three callbacks a download reports through: byte counts as it goes, a failure, or completion
 * with its url.
 */
package com.braroza.utils;

/**
 * Progress of one SimpleDownloadThread download.
 */
public interface DownloadListener {

	/** bytes written since the last call */
	public void onUpdate(int size);

	public void onError(Exception ex);

	public void onComplete(String url);
}

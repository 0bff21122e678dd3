/*
 * Pair of calls that bracket a request so a screen can show its busy indicator and then hide it.
 */
package com.braroza.utils.net;

/**
 * Shows and hides the loading indicator around a request.
 */
public interface ILoadingListener {

	public void showLoading();

	public void hideLoading();
}

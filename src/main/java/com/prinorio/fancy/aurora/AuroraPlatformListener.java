/*
 * Each on* method packs a result into a Message with one of the codes below, pushes it and calls
 * checkMsgQueueOnGLThread. processMsg then unpacks each message by its code and calls the matching
 * game notification.
 */
package com.prinorio.fancy.aurora;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.prinorio.fancy.activity.PlatformListener;
import com.prinorio.fancy.braroza.BrarozaNotification;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Relays SDK results to BrarozaNotification. Login, bind and charge go through the message queue;
 * logout goes straight to the GL thread.
 */
public class AuroraPlatformListener extends PlatformListener {
	/**
	 * Message codes matched in processMsg; any other code is ignored.
	 */
	public static final int AURORA_LOGIN_SUCCESS = 1;
	public static final int AURORA_BIND_ACCOUNT_SUCCESS = 2;
	public static final int AURORA_CHARGE_RESULT = 4;

	/**
	 * Keys shared by onLogin and processMsg; both sides must use the same ones.
	 */
	private static final String AURORA_LOGIN_BUNDLE_KEY_OPEN_ID = "openId";
	private static final String AURORA_LOGIN_BUNDLE_KEY_OPEN_TOKEN = "openToken";
	private static final String AURORA_LOGIN_BUNDLE_KEY_PLATFORM_ID = "platformId";

	AuroraPlatformListener(Activity activity) {
		super(activity);
	}

	@Override
	protected void processMsg(Message msg) {
		switch (msg.what) {
		case AURORA_LOGIN_SUCCESS: {
			final Bundle bundle = msg.getData();

			// Bundle.getString returns null for a missing key, and that null is passed on.
			final String openId = bundle.getString(AURORA_LOGIN_BUNDLE_KEY_OPEN_ID);
			final String openToken = bundle.getString(AURORA_LOGIN_BUNDLE_KEY_OPEN_TOKEN);
			final String platformId = bundle.getString(AURORA_LOGIN_BUNDLE_KEY_PLATFORM_ID);

			BrarozaNotification.onLoginSuccess(openId, openToken, platformId);
		}
			break;
		case AURORA_BIND_ACCOUNT_SUCCESS:
			BrarozaNotification.onBindAccountSuccess();
			break;

		case AURORA_CHARGE_RESULT:
			BrarozaNotification.onChargeSuccess();
			break;

		default:
			break;
		}
	}

	public void onLogout() {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				BrarozaNotification.onLogout();
			}
		});
	}

	public void onLogin(String openId, String openToken, String platformId) {

		Message msg = new Message();
		msg.what = AURORA_LOGIN_SUCCESS;

		Bundle bundle = new Bundle();
		bundle.putString(AURORA_LOGIN_BUNDLE_KEY_OPEN_ID, openId);
		bundle.putString(AURORA_LOGIN_BUNDLE_KEY_OPEN_TOKEN, openToken);
		bundle.putString(AURORA_LOGIN_BUNDLE_KEY_PLATFORM_ID, platformId);

		msg.setData(bundle);

		// The message is pushed before the queue check so that check can see it.
		this.pushMsg(msg);

		this.checkMsgQueueOnGLThread();
	}

	/**
	 * openId and openToken are not put in the message; the bind notification takes no arguments.
	 */
	public void onBindAccountSuccess(String openId, String openToken) {
		Message msg = new Message();
		msg.what = AURORA_BIND_ACCOUNT_SUCCESS;

		this.pushMsg(msg);

		this.checkMsgQueueOnGLThread();
	}

	public void onExit() {
		// Finishes the activity held by the base class.
		activity.finish();
	}

	// 充值成功.
	public void onChargeSuccess() {
		Message msg = new Message();
		msg.what = AURORA_CHARGE_RESULT;

		this.pushMsg(msg);

		this.checkMsgQueueOnGLThread();
	}

}

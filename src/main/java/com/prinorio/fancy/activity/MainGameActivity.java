/*
 * Hosts the game on a Cocos2d-x activity. The native library loads with the class, onCreate
 * initializes the platform helpers, and lifecycle calls are passed on to the Aurora helper. The GL
 * view's resume listener and onStop switch PlatformListenerManager and AMapAPI between active and
 * inactive. Platform messages therefore stay queued while the game is stopped and are processed
 * once it resumes.
 */
package com.prinorio.fancy.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.prinorio.fancy.amap.AMapAPI;
import com.prinorio.fancy.applications.Applications;
import com.prinorio.fancy.aurora.AuroraHelper;
import com.prinorio.fancy.aurora.avatar.AvatarHelper;
import com.prinorio.fancy.busyicon.BusyIcon;
import com.prinorio.fancy.gps.GpsManager;
import com.prinorio.fancy.javascript.JavaScriptHelper;
import com.prinorio.fancy.kmnative.NativeHelper;
import com.prinorio.fancy.operationtools.MiPushHelper;
import com.prinorio.fancy.operationtools.UMengFeedBack;
import com.prinorio.fancy.operationtools.UMengGameAnalyticsDelegate;
import com.prinorio.fancy.video.VideoController;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxGLSurfaceViewListener;

import telnetec.custom.Message;

public class MainGameActivity extends Cocos2dxActivity {
	private AuroraHelper auroraHelper = null;
	private AvatarHelper avatarHelper = null;

	static {
		// Loaded in a static block so the native code is in place before any instance of the
		// activity runs.
		System.loadLibrary("game");
	}

	/**
	 * The helpers are initialized after super.onCreate, each with this activity as context, and
	 * the window is flagged to keep the screen on while it is visible.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Message.ShowOnce(this);
		super.onCreate(savedInstanceState);
		auroraHelper = AuroraHelper.getInstance();
		auroraHelper.onCreate(this, savedInstanceState);
		avatarHelper = AvatarHelper.getInstance();
		avatarHelper.initWithContext(this);
		NativeHelper.init(this);
		BusyIcon.init(this);
		VideoController.init(this);
		Applications.init(this);
		JavaScriptHelper.init(this);
		GpsManager.init(this);
		keepScreenOn();
		UMengFeedBack.init(this);
		UMengGameAnalyticsDelegate.init(this);
		MiPushHelper.startPush(this);
	}
	
	/**
	 * A language of "zh" gives setInternationalVersion(false), while "en" gives true; running it
	 * on every resume picks up a changed system language.
	 */
	private void setAMapAutoLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        boolean autoToInternationalVersion = !locale.getLanguage().endsWith("zh");

        AMapAPI.getInstance().setInternationalVersion(autoToInternationalVersion);
    }

	private void keepScreenOn() {
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer, matching the RGBA_8888 surface format set next.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		
		glSurfaceView.setSurfaceViewListener(new Cocos2dxGLSurfaceViewListener() {			
			@Override
			public void onGameResume() {
				// Listeners are marked active first, so the following checkMsgQueue actually
				// drains their queues.
				PlatformListenerManager.getInstance().setGameActive(true);
				PlatformListenerManager.getInstance().checkMsgQueue();
				AMapAPI.getInstance().setGameActive(true);
			}
		});		
		return glSurfaceView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		auroraHelper.onSaveInstanceState(outState);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each activity result is passed to both the Aurora and the avatar helper.
		auroraHelper.onActivityResult(requestCode, resultCode, data);
		avatarHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		auroraHelper.onResume();
		setAMapAutoLanguage();
		UMengGameAnalyticsDelegate.applicationWillEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		auroraHelper.onPause();
		UMengGameAnalyticsDelegate.applicationDidEnterBackground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		auroraHelper.onStop();
		// Once marked inactive, listeners keep pushed messages queued until onGameResume.
		PlatformListenerManager.getInstance().setGameActive(false);
		AMapAPI.getInstance().setGameActive(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		auroraHelper.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		auroraHelper.onStart();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		auroraHelper.onDestroy();		
	}
}

// Stand-in for the cocos2d-x engine class org.cocos2dx.lib.Cocos2dxActivity: an Activity that
// shows the game's Cocos2dxGLSurfaceView. The engine is not rebuilt, so no renderer is set.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = onCreateView();
		// The view is set as the whole content, whereas cocos2d-x wraps it in a FrameLayout with a
		// Cocos2dxEditText.
		setContentView(mGLSurfaceView);
	}

	/**
	 * Makes the game view. Subclasses may override it to configure the view they get from super.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}
}

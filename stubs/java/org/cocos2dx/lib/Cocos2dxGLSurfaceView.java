// Stand-in for the cocos2d-x engine class org.cocos2dx.lib.Cocos2dxGLSurfaceView: the game's
// GLSurfaceView. No renderer is set, so there is no GL thread; queued events run on the main
// looper in its place.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static volatile Cocos2dxGLSurfaceView mInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Cocos2dxGLSurfaceViewListener mListener;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// This constructor only records the instance, whereas cocos2d-x's constructor also
		// requests an OpenGL ES 2 context and touch focus.
		mInstance = this;
	}

	/**
	 * The most recently created view, or null before any exists.
	 */
	public static Cocos2dxGLSurfaceView getInstance() {
		return mInstance;
	}

	public void setSurfaceViewListener(Cocos2dxGLSurfaceViewListener listener) {
		mListener = listener;
	}

	/**
	 * Posts the task to the main looper, where the GL thread would have run it.
	 */
	@Override
	public void queueEvent(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	/**
	 * GLSurfaceView.onResume only forwards to its GL thread, which exists once a renderer is set;
	 * none is, so super is not called. The listener hears onGameResume through the event queue.
	 */
	@Override
	public void onResume() {
		final Cocos2dxGLSurfaceViewListener listener = mListener;
		if (listener != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					listener.onGameResume();
				}
			});
		}
	}

	/**
	 * Nothing to pause: like onResume, GLSurfaceView.onPause would only reach the missing GL thread.
	 */
	@Override
	public void onPause() {
	}
}

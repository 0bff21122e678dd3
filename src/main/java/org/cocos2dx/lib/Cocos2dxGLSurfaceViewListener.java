/*
 * One-method callback interface for being told of a game resume.
 */
package org.cocos2dx.lib;

public interface Cocos2dxGLSurfaceViewListener {
	public void onGameResume();
}

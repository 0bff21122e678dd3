/*
 * Carries avatar results from Java callers to native code as queued messages.
 * onGetPlayerAvatarPath and onUploadAvatarSuccess each build a Message tagged with one of the two
 * codes, push it with pushMsg and then call checkMsgQueueOnGLThread. processMsg later reads the
 * tag and, for the path case, the Bundle, and then calls the matching native method.
 */
package com.prinorio.fancy.aurora.avatar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.prinorio.fancy.activity.PlatformListener;

public class AvatarPlatformListener extends PlatformListener {
	public final static int AVATAR_PATH_CALLBACK = 1;
	public final static int AVATAR_UPLOAD_SUCCESS_CALLBACK = 2;
	
	public AvatarPlatformListener(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void processMsg(Message msg) {
		switch (msg.what) {
		case AVATAR_PATH_CALLBACK:
			Bundle bundle = msg.getData();
			// The keys "id", "avatarPath" and "thumbnailPath" must match those written in
			// onGetPlayerAvatarPath. A key that does not match is read back as null.
			String auroraId = bundle.getString("id");
			String avatarPath = bundle.getString("avatarPath");
			String thumbnailPath = bundle.getString("thumbnailPath");
			// must be native method
			onGetPlayerAvatarPathCallback(auroraId, avatarPath, thumbnailPath);
			break;
		case AVATAR_UPLOAD_SUCCESS_CALLBACK:
			onUploadAvatarSuccessCallback();
		default:
			break;
		}
	}
	
	public void onGetPlayerAvatarPath(String auroraId, String avatarPath, String thumbnailPath) {
		Message msg = new Message();
		msg.what = AVATAR_PATH_CALLBACK;
		Bundle bundle = new Bundle();
		bundle.putString("id", auroraId);
		bundle.putString("avatarPath", avatarPath);
		bundle.putString("thumbnailPath", thumbnailPath);
		msg.setData(bundle);
		pushMsg(msg);
		checkMsgQueueOnGLThread();
	}
	
	public void onUploadAvatarSuccess() {
		Message msg = new Message();
		msg.what = AVATAR_UPLOAD_SUCCESS_CALLBACK;
		pushMsg(msg);
		checkMsgQueueOnGLThread();
	}
	
	public static native void onGetPlayerAvatarPathCallback(String auroraId, String avatarPath, String thumbnailPath);
	public static native void onUploadAvatarSuccessCallback();
}

package com.prinorio.aurora.avatar.listener;

import com.prinorio.aurora.avatar.AvatarInfo;

/**
 * 回传 AvatarInfo
 * @see com.prinorio.aurora.avatar.handler.UploadAvatarHandler
 *
 */
public interface OnUploadAvatarListener {
	/**
	 * UploadAvatarHandler calls this only after all upload steps succeed, and calls it from a pool
	 * thread.
	 */
	void onFinished(AvatarInfo avatarInfo);
}

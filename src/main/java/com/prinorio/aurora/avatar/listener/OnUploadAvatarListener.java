package com.prinorio.aurora.avatar.listener;

import com.prinorio.aurora.avatar.AvatarInfo;

/**
 * 回传 AvatarInfo
 * @see com.prinorio.aurora.avatar.handler.UploadAvatarHandler
 *
 */
public interface OnUploadAvatarListener {
	/**
	 * UploadAvatarHandler calls this from a pool thread, with the new AvatarInfo after all upload
	 * steps succeed, or with null when a step fails.
	 */
	void onFinished(AvatarInfo avatarInfo);
}

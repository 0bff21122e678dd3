/*
 * Callback that hands back a single AvatarInfo through onFinished.
 */
package com.prinorio.aurora.avatar.listener;

import com.prinorio.aurora.avatar.AvatarInfo;

/**
 * 返回单个 AvatarInfo
 */
public interface OnObtainAvatarListener {
	void onFinished(AvatarInfo avatarInfo);
}

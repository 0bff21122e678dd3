/*
 * Callback that hands back a list of AvatarInfo objects through onFinished.
 */
package com.prinorio.aurora.avatar.listener;

import com.prinorio.aurora.avatar.AvatarInfo;

import java.util.ArrayList;

/**
 * 返回多个 AvatarInfo
 */
public interface OnObtainAvatarsListener {
	void onFinished(ArrayList<AvatarInfo> avatarInfos);
}

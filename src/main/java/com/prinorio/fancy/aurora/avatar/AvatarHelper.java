package com.prinorio.fancy.aurora.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prinorio.aurora.avatar.AuroraAvatarApi;
import com.prinorio.aurora.avatar.AuroraAvatarSettings;
import com.prinorio.aurora.avatar.AvatarInfo;
import com.prinorio.aurora.avatar.UpdateMode;
import com.prinorio.aurora.avatar.constant.AvtConstant;
import com.prinorio.aurora.avatar.listener.OnObtainAvatarListener;
import com.prinorio.aurora.avatar.listener.OnUploadAvatarListener;
import com.prinorio.fancy.activity.PlatformListenerManager;
import com.prinorio.fancy.aurora.AuroraHelper;

/**
 * fancy module avatar api
 * 
 */

public class AvatarHelper {
	/**
	 * Created lazily on first call; activity and platformListener stay null until initWithContext
	 * runs.
	 */
	private static AvatarHelper s_instance = null;
	private Activity activity;
	private AvatarPlatformListener platformListener;
	
	public static AvatarHelper getInstance() {
		if (s_instance == null)
			s_instance = new AvatarHelper();
		return s_instance;
	}
	
	/**
	 * @param act
	 */
	public void initWithContext(Activity act) {
		// Must run before the static methods below, since they read activity and platformListener
		// from this instance.
		this.activity = act;
		this.platformListener = new AvatarPlatformListener(activity);
		PlatformListenerManager.getInstance().addListener(this.platformListener);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AuroraAvatarApi.getInstance().onActivityResult(this.activity, requestCode, resultCode, intent);
	}
	
	/**
	 * avatar init function
	 * 
	 *
	 * @param cachePath the full path of image cache
	 */
	public static void initWithCachePath(String cachePath) {
		// Full avatars are 640x640 and thumbnails 73x73; the environment comes from AuroraHelper.
		AuroraAvatarSettings settings = new AuroraAvatarSettings();
		settings.setLang(AvtConstant.LANG_AUTO);
		settings.setLogLevel(AvtConstant.LOG_LEVEL_VERBOSE);
		settings.setCacheFolderPath(cachePath);
		String env = AuroraHelper.getInstance().getEnv();
		settings.setEnv(env);
		settings.setAvatarHeight(640);
		settings.setAvatarWidth(640);
		settings.setThumbnailHeight(73);
		settings.setThumbnailWidth(73);
		// Reads the activity stored by initWithContext, so that call has to come first.
		Context context = getInstance().activity;	
		AuroraAvatarApi.getInstance().init(context, settings);
	}
	
	/**
	 * Check local cache if exits avatar file or not
	 * 
	 * @param auroraId specified Aurora ID
	 * @param isThumbnail true: thumbnail avatar false: normal size
	 * @return true: avatar in local cache false: not in local cache
	 */
	public static boolean isAvatarInLocalCache(String auroraId, boolean isThumbnail) {
		AvatarInfo avatarInfo = AuroraAvatarApi.getInstance().obtainAvatarFromCache(auroraId);
		return hasAvatar(avatarInfo, isThumbnail);
	}
	
	/**
	 * obtainAvatarFromCache callback
	 * 
	 * @param avatarInfo onFinished, the avatarInfo
	 */
	private static void processReceivedAvatarInfo(AvatarInfo avatarInfo){
		// Results without an Aurora ID are dropped, so the listener gets no callback for them.
		if (avatarInfo == null || avatarInfo.getAuroraId() == null)
			return;
		
		// Missing paths are passed on as empty strings, never null.
		String avatarPath = "";
		String thumbnailPath = "";
		
		if (avatarInfo.getAvatarPathName() != null)
			avatarPath = avatarInfo.getAvatarPathName();
		if (avatarInfo.getThumbnailPathName() != null)
			thumbnailPath = avatarInfo.getThumbnailPathName();
		
		AvatarPlatformListener platformListener = AvatarHelper.getInstance().platformListener;
		platformListener.onGetPlayerAvatarPath(avatarInfo.getAuroraId(), avatarPath, thumbnailPath);
	}
	
	/**
	 * Picks one of four modes: is_update_now chooses UPDATE_* over ONCE_*, isThumbnail chooses
	 * THUMBNAIL over ORIGINAL.
	 */
	private static UpdateMode parseUpdateMode(boolean isThumbnail, boolean is_update_now) {
		UpdateMode updateMode;
		if (is_update_now)
			if (isThumbnail)
				updateMode = UpdateMode.UPDATE_AND_ONLY_THUMBNAIL;
			else
				updateMode = UpdateMode.UPDATE_AND_ONLY_ORIGINAL;
		else
			if (isThumbnail)
				updateMode = UpdateMode.ONCE_AND_ONLY_THUMBNAIL;
			else
				updateMode = UpdateMode.ONCE_AND_ONLY_ORIGINAL;
		return updateMode;
	}
	
	/**
	 * Checks only the size that was asked for; the other size may be absent.
	 */
	private static boolean hasAvatar(AvatarInfo avatarInfo, boolean isThumbnail) {
		return isThumbnail ? avatarInfo.hasThumbnail() : avatarInfo.hasAvatar();
	}

	
	/**
	 * get player's avatar path
	 * 
	 * @param auroraId specified Aurora ID 
	 * @param isThumbnail true: thumbnail avatar false: normal size
	 * @param is_update_now true: force update when not cached
	 */
	public static void obtainAvatarPath(String auroraId, boolean isThumbnail, boolean is_update_now) {
		AvatarInfo avatarInfo = AuroraAvatarApi.getInstance().obtainAvatarFromCache(auroraId);
		
		// A cache hit reports at once on the calling thread; a miss reports later from onFinished.
		// Both paths go through processReceivedAvatarInfo.
		if (hasAvatar(avatarInfo, isThumbnail))
			processReceivedAvatarInfo(avatarInfo);
		else{
			UpdateMode updateMode = parseUpdateMode(isThumbnail, is_update_now);			
			AuroraAvatarApi.getInstance().obtainAvatar(auroraId, updateMode, new OnObtainAvatarListener() {
				
				@Override
				public void onFinished(AvatarInfo avatarInfo) {
					processReceivedAvatarInfo(avatarInfo);
				}
				
			});
		}

	}	
	
	/**
	 * open upload avatar
	 * 
	 */
	public static void openUploadAvatar() {
		Activity activity = getInstance().activity;
		// The upload starts on the UI thread, and the ID and token are read when the runnable
		// runs, not when this method is called.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String auroraId = AuroraHelper.getInstance().getAuroraId();
				String openToken = AuroraHelper.getInstance().getOpenToken();
				Activity activity = AvatarHelper.getInstance().activity;
				AuroraAvatarApi.getInstance().uploadAvatar(activity, auroraId, openToken, new OnUploadAvatarListener() {
					
					@Override
					public void onFinished(AvatarInfo avatarInfo) {
						// Only success is reported (null is a failed upload); the AvatarInfo from
						// the upload is not forwarded.
						if (avatarInfo != null)
							AvatarHelper.getInstance().platformListener.onUploadAvatarSuccess();
					}
				});
			}
		});
	}
}

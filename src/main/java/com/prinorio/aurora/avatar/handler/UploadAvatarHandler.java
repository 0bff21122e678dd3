/*
 * Lets the user pick and crop an avatar, uploads it as an original plus a thumbnail, and refreshes
 * the local cache. uploadAvatar stores the aurora id, token and listener, then starts selection.
 * The selection callback calls doUploadAvatar, which runs on a ThreadPool thread. There,
 * makeThumbnail writes a scaled JPEG to the temp thumbnail file, and doUploadImage sends the
 * original and then that file, caching each uploaded bitmap on success. The listener is called
 * once, with an AvatarInfo or with null.
 */
package com.prinorio.aurora.avatar.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.prinorio.aurora.avatar.AvatarInfo;
import com.prinorio.aurora.avatar.ImageInfo;
import com.prinorio.aurora.avatar.command.UplaodImageHttpCmd;
import com.prinorio.aurora.avatar.command.input.UploadImageHttpInput;
import com.prinorio.aurora.avatar.command.result.UploadImageResult;
import com.prinorio.aurora.avatar.constant.AvtConstant;
import com.prinorio.aurora.avatar.data.AvtData;
import com.prinorio.aurora.avatar.listener.OnUploadAvatarListener;
import com.prinorio.aurora.avatar.util.AvtUtil;
import com.prinorio.aurora.avatar.util.BitmapTool;
import com.prinorio.aurora.avatar.util.ThreadPool;
import com.prinorio.aurora.avatar.util.log.AvtLog;

import java.io.FileOutputStream;

/**
 * 上传头像信息
 */
public class UploadAvatarHandler {
	/**
	 * These three fields are set by each uploadAvatar call and read by the pool task when it runs,
	 * not when it was queued.
	 */
	OnUploadAvatarListener mListener;
	private String mAuroraId;
	private String mOpenToken;

	/**
	 * 选择头像后上传原图和缩略图。
	 * 上传完成后，会更新缓存中的头像数据
	 * 
	 * @param listener
	 *            上传完成后回传AvatarInfo
	 */
	public void uploadAvatar(Activity activity, String auroraId,
			String openToken, OnUploadAvatarListener listener) {
		this.mAuroraId = auroraId;
		this.mOpenToken = openToken;
		mListener = listener;

		// 选择头像,取回裁剪好的图片
		AvtClient
				.getInstance()
				.getSelectAvatarHandler()
				.selectAvatar(activity,
						new SelectAvatarHandler.OnSelectAvatarListener() {

							// Uploading starts only when the selection handler reports the Uri of
							// the cropped image.
							@Override
							public void onFinished(Uri imageUri) {
								// 上传本地图片
								doUploadAvatar(activity, imageUri);
							}
						});
	}

	/**
	 * 具体执行上传操作, 上传imageUri里对应的图片。
	 */
	protected void doUploadAvatar(final Activity activity, final Uri imageUri) {
		AvtLog.d("doUploadAvatar call.");
        ThreadPool.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                // If any step fails or throws, the listener gets null.
                boolean uploaded = false;
                // Any early return below still passes through finally, where uploaded being false
                // reports null.
                try {
                    // 1. 在本地存储一份压缩的图片
                    if (!makeThumbnail(imageUri))
                        return;

                    // 2. 上传原图
                    if (!doUploadImage(activity, imageUri, AvtConstant.AVATAR_IMAGE_SUFFIX))
                        return;

                    // 3. 上传缩略图
                    if (!doUploadImage(activity, AvtData.getTempThumbnailFileUri(), AvtConstant.AVATAR_THUMBNAIL_IMAGE_SUFFIX)) {
                        return;
                    }

                    // 4. 缓存已在doUploadImage中更新
                    uploaded = true;

                    // 5. 成功后，以缓存中的数据封装成AvatarInfo回传给客户
                    if (mListener != null) {
                        // uploaded is already true at this point, so if building the AvatarInfo or
                        // the callback throws, finally does not send a second, null result.
                        AvatarInfo avatarInfo = AvtClient.getInstance().getObtainAvatarHandler().makeResultAvatarInfoFromCache(mAuroraId);
                        mListener.onFinished(avatarInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!uploaded && mListener != null) {
                        mListener.onFinished(null);
                    }
                }
            }
            
        });
	}

	protected boolean makeThumbnail(Uri imageUri) {
		boolean flag = true;
		try (FileOutputStream output = new FileOutputStream(AvtData
					.getTempThumbnailFileUri().getPath())) {
			// decodeFile returns null for a file it cannot decode; the next call then throws, and
			// the catch makes the method return false.
			Bitmap originalBitmap = BitmapFactory.decodeFile(imageUri.getPath());

			// Each side is clamped on its own, so the aspect ratio can change: with 200x200
			// limits, a 1000x800 image becomes 200x200 and a 150x800 image becomes 150x200.
			int destWidth = Math.min(originalBitmap.getWidth(),
					AvtData.getThumbnailWidth());
			int destHeight = Math.min(originalBitmap.getHeight(),
					AvtData.getThumbnailHeight());
			// scale down to at most the thumbnail size
			Bitmap resultBitmap = Bitmap.createScaledBitmap(originalBitmap,
					destWidth, destHeight, true);
			// Writes JPEG at quality 90 into the temp file that doUploadAvatar later uploads as
			// the thumbnail.
			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
			output.flush();
			output.close();

			originalBitmap.recycle();
			resultBitmap.recycle();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	protected boolean doUploadImage(Activity activity, Uri imageUri,
			String syffux) {
		AvtLog.d("doUploadImage call, imageUri=" + imageUri.toString()
				+ ", syffux=" + syffux);
		boolean flag = true;

		UploadImageHttpInput input = new UploadImageHttpInput();
		input.setAuroraId(mAuroraId);
		input.setOpenToken(mOpenToken);
		input.setSuffix(syffux);
		input.setImagePath(imageUri.getPath());

		UploadImageResult result = new UploadImageResult();
		UplaodImageHttpCmd cmd = new UplaodImageHttpCmd(input, result);
		cmd.send();

		// Only a ret of 0 counts as success; any other ret, or a file that cannot be decoded back
		// into a Bitmap, makes the method return false.
		if (result.getRet() == 0) {
			// 上传成功，复制到cache中
			Bitmap uploadedBitmap = BitmapTool.decodeUriAsBitmap(activity,
					imageUri);
			if (uploadedBitmap != null) {
				ImageInfo imageInfo = new ImageInfo();
				// The key pairs the aurora id with the suffix, so the original and the thumbnail
				// land in separate cache entries, and the lastModified from the server is what
				// later update checks compare against.
				imageInfo.setKey(AvtUtil.getImageKey(mAuroraId, syffux));
				imageInfo.setLastUpdateTime(System.currentTimeMillis());
				imageInfo.setLastModified(result.getLastModified());

				AvtClient.getInstance().getCacheHandler()
						.putImageInfoToCache(imageInfo, uploadedBitmap);
				uploadedBitmap.recycle();
				System.gc();
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}
}

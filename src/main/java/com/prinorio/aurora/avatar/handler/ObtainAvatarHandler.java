/*
 * Returns avatar and thumbnail file paths for Aurora IDs, downloading images first when the update
 * strategy asks for it. The cache-only calls on the caller's thread and the async calls on the
 * pool all go through doObtainAvatars. It gets from UpdateStrategyHandler the ImageInfos to fetch,
 * downloads them into CacheHandler, and then builds AvatarInfos from the cache. mapDownloading,
 * guarded by this object's lock, stops concurrent calls from fetching the same key twice. A key
 * already being fetched is skipped, not awaited, so that caller may see the older cached entry.
 */
package com.prinorio.aurora.avatar.handler;

import com.prinorio.aurora.avatar.AvatarInfo;
import com.prinorio.aurora.avatar.ImageInfo;
import com.prinorio.aurora.avatar.UpdateMode;
import com.prinorio.aurora.avatar.command.DownloadImageHttpCmd;
import com.prinorio.aurora.avatar.command.input.DownloadImageHttpInput;
import com.prinorio.aurora.avatar.command.result.DownloadImageHttpResult;
import com.prinorio.aurora.avatar.listener.OnObtainAvatarListener;
import com.prinorio.aurora.avatar.listener.OnObtainAvatarsListener;
import com.prinorio.aurora.avatar.util.AvtUtil;
import com.prinorio.aurora.avatar.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于管理获取头像数据的Handler
 */
public class ObtainAvatarHandler {
        /** 当前正在下载的图片Key清单 */
        private HashMap<String, ImageInfo> mapDownloading = new HashMap<String, ImageInfo>();


        /**
         * 同步的从本地缓存获取头像信息
         *
         * @param auroraId 头像对应的Aurora ID
         */
        public AvatarInfo obtainAvatarFromCache(String auroraId) {
            // Wraps the one ID in a list to reuse the batch path; the result always has exactly
            // one entry.
            ArrayList<String> auroraIds = new ArrayList<String>();
            auroraIds.add(auroraId);
            // Runs on the caller's thread, and whatever the strategy returns for NOT_UPDATE is
            // downloaded before this returns.
            ArrayList<AvatarInfo> avatarInfos = doObtainAvatars(auroraIds, UpdateMode.NOT_UPDATE);
            return avatarInfos.get(0);
        }

        /**
         * 同步的从本地缓存获取头像信息
         *
         * @param auroraIds 需要获取头像的Aurora ID列表
         */
        public ArrayList<AvatarInfo> obtainAvatarsFromCache(ArrayList<String> auroraIds) {
            // Returns one AvatarInfo per input ID, in the same order, duplicates included.
            return doObtainAvatars(auroraIds, UpdateMode.NOT_UPDATE);
        }

        /**
         * 获取指定Aurora ID的头像信息，如果有必要，进行更新 （异步调用，更新模式为ONCE）
         *
         * @param auroraId 头像对应的Aurora ID
         * @param listener 获取头像数据结果监听器
         */
        public void obtainAvatar(String auroraId,
                                 OnObtainAvatarListener listener) {
            obtainAvatar(auroraId, UpdateMode.ONCE, listener);
        }

    /**
      * 获取指定Aurora ID的头像信息，如果有必要，进行更新 （异步调用）
      *
      * @param auroraId   头像对应的Aurora ID
      * @param updateMode 更新模式
      * @param listener   获取头像数据结果监听器
      */
    public void obtainAvatar(final String auroraId,
                                 final UpdateMode updateMode,
                                 final OnObtainAvatarListener listener) {
        // The listener is called on the pool thread, not on the caller's thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> auroraIds = new ArrayList<String>();
                auroraIds.add(auroraId);
                ArrayList<AvatarInfo> avatarInfos = doObtainAvatars(auroraIds, updateMode);

                if (listener != null) {
                    // Always true, since one ID yields one result; with a null listener, the fetch
                    // still runs but nothing is notified.
                    if(avatarInfos.size() > 0){
                        listener.onFinished(avatarInfos.get(0));
                    }
                }
            }
        });
    }

    /**
     * 获取指定Aurora ID列表的头像信息，如果有必要，进行更新 （异步调用，更新模式为ONCE）
     *
     * @param auroraIds 需要获取头像的Aurora ID列表
     * @param listener 获取头像数据结果监听器
     */
    public void obtainAvatars(ArrayList<String> auroraIds,
                              OnObtainAvatarsListener listener) {
        obtainAvatars(auroraIds, UpdateMode.ONCE, listener);
    }

    /**
     * 获取指定Aurora ID列表的头像信息，如果有必要，进行更新 （异步调用）
     *
     * @param auroraIds 需要获取头像的Aurora ID列表
     * @param updateMode 更新模式
     * @param listener 获取头像数据结果监听器
     */
    public void obtainAvatars(final ArrayList<String> auroraIds,
                                  final UpdateMode updateMode,
                                  final OnObtainAvatarsListener listener) {
            // auroraIds is read later on the pool thread, so the caller should not change the list
            // after this call.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AvatarInfo> avatarInfos = doObtainAvatars(auroraIds, updateMode);
                    if (listener != null) {
                        listener.onFinished(avatarInfos);
                    }
                }
            });
    }

    protected ArrayList<AvatarInfo> doObtainAvatars(final ArrayList<String> auroraIds,
                               final UpdateMode updateMode){
        // 由更新策略生成需要下载的图片信息列表
        ArrayList<ImageInfo> imageInfos = AvtClient.getInstance().getUpdateStrategyHandler().makeNeedDownloadImageInfos(auroraIds, updateMode);

        // 如果有图片信息需要下载！！！
        if (imageInfos.size() > 0) {
            // downloadImages removes from this list any key that another call is already fetching.
            downloadImages(imageInfos);
        }

        // 从缓存生成需要获取的头像信息
        return makeResultAvatarInfosFromCache(auroraIds);
    }

    /**
     * Claims each key under the lock, fetches the claimed keys one by one on the current thread,
     * then releases them. Only downloads with ret 0 reach the cache; a failed key is still
     * released, so a later call can try again.
     */
    protected void downloadImages

        (ArrayList<ImageInfo> imageInfos){

            synchronized (this) {
                // Walks backwards so that removing index i does not shift entries still to be
                // visited; removing index 2 of 0..3 leaves 0 and 1 in place.
                for (int i = imageInfos.size() - 1; i >= 0; i--) {
                    ImageInfo imageInfo = imageInfos.get(i);
                    // A key repeated within this list is claimed by its later copy, which is
                    // visited first, so the earlier copy is dropped here.
                    if (mapDownloading.containsKey(imageInfo.getKey())) {
                        // 从下载序列中删除对应的ImageKey，防止重复下载
                        imageInfos.remove(i);
                    } else {
                        // 加入下载列表
                        mapDownloading.put(imageInfo.getKey(), imageInfo);
                    }
                }
            }

        // Runs outside the lock, so other calls can claim different keys while these requests
        // block.
        for(int i = 0; i < imageInfos.size(); i++) {
            ImageInfo imageInfo = imageInfos.get(i);

            // 构造按默认参数下载头像图片的Http请求
            DownloadImageHttpInput input = new DownloadImageHttpInput();
            input.setKey(imageInfo.getKey());

            DownloadImageHttpResult result = new DownloadImageHttpResult();
            DownloadImageHttpCmd cmd = new DownloadImageHttpCmd(input, result);
            // 发送Http请求
            cmd.send();
            if (result.getRet() == 0) {      // 下载成功则写入缓存
                //缓存
                AvtClient.getInstance().getCacheHandler().putImageInfoToCache(imageInfo, result.getImage());

                // Freed right away, because the cache keeps only the JPEG file and its path, not
                // the Bitmap.
                result.getImage().recycle();
                System.gc();
            }
        }
        // Releases exactly the keys this call claimed, since the others were removed from
        // imageInfos above.
        synchronized (this) {
            for(int i = 0; i < imageInfos.size(); i++) {
                mapDownloading.remove(imageInfos.get(i).getKey());
            }
        }
    }

    /**
     * Reads only the cache, never the network, and returns one entry per ID in input order.
     */
    public ArrayList<AvatarInfo> makeResultAvatarInfosFromCache(ArrayList<String> auroraIds){
        ArrayList<AvatarInfo> avatarInfos = new ArrayList<AvatarInfo>();

        for(int i = 0; i < auroraIds.size(); i++){
            avatarInfos.add(makeResultAvatarInfoFromCache(auroraIds.get(i)));
        }

        return avatarInfos;
    }

    /**
     * Looks up two cache keys built from the ID, one for the avatar and one for the thumbnail; a
     * missing entry leaves that path unset.
     */
    public AvatarInfo makeResultAvatarInfoFromCache(String auroraId){
        CacheHandler cacheHandler = AvtClient.getInstance().getCacheHandler();
        AvatarInfo avatarInfo = new AvatarInfo();
        avatarInfo.setAuroraId(auroraId);

        ImageInfo imageInfoAvatar = cacheHandler.getImageInfoFromCache(AvtUtil.getAvatarImageKey(avatarInfo.getAuroraId()));
        if(imageInfoAvatar != null){
            avatarInfo.setAvatarPathName(imageInfoAvatar.getImagePathName());
        }

        ImageInfo imageInfoThumbnail = cacheHandler.getImageInfoFromCache(AvtUtil.getAvatarThumbnailImageKey(avatarInfo.getAuroraId()));
        if(imageInfoThumbnail != null){
            avatarInfo.setThumbnailPathName(imageInfoThumbnail.getImagePathName());
        }

        return avatarInfo;
    }
}

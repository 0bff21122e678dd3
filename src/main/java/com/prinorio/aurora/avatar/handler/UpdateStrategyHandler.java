/*
 * Decides which avatar images must be fetched again under a given UpdateMode. makeNeedUpdateKeys
 * turns aurora ids into original and thumbnail image keys through makeNeedUpdateKeysByRange, then
 * narrows them by cache state. makeNeedDownloadImageInfos sends those keys to the server in one
 * GetInfosHttpCmd and compares each reported modification time with the cached ImageInfo. The
 * CacheHandler cache is the shared state: both passes read it, and the download pass writes back
 * entries that need no download.
 */
package com.prinorio.aurora.avatar.handler;

import com.prinorio.aurora.avatar.ImageInfo;
import com.prinorio.aurora.avatar.UpdateMode;
import com.prinorio.aurora.avatar.command.GetInfosHttpCmd;
import com.prinorio.aurora.avatar.command.input.GetInfosHttpInput;
import com.prinorio.aurora.avatar.command.result.GetInfosHttpResult;
import com.prinorio.aurora.avatar.data.AvtData;
import com.prinorio.aurora.avatar.util.AvtUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 
 * 按更新方式产生需要下载的图片信息 <br/>
 * 与CacheHandler协同处理
 */
public class UpdateStrategyHandler {
	/**
	 * 按图片更新方式UpdateMode产生需要下载的图片信息:ImageInfo
	 */
	public ArrayList<ImageInfo> makeNeedDownloadImageInfos(ArrayList<String> auroraIds, UpdateMode updateMode){
		// Stays empty when no key needs an update or the remote request fails, so callers download
		// nothing in those cases.
		ArrayList<ImageInfo> needDownloadImageInfos = new ArrayList<ImageInfo>();

		//1.根据图片更新方式产生需要更新的key
		ArrayList<String> needUpdateKeys = AvtClient.getInstance().getUpdateStrategyHandler().makeNeedUpdateKeys(auroraIds, updateMode);
		// With no keys, no HTTP request is made at all.
		if(needUpdateKeys.size()== 0) 
			return needDownloadImageInfos;
				
		//2.远程获取服务器上图片信息
		GetInfosHttpInput input = new GetInfosHttpInput();
		// All keys go to the server as one JSON array string, so two keys become a two-element
		// array in a single request.
		JSONArray jsonArray = new JSONArray(needUpdateKeys);
		input.setKeys(jsonArray.toString());
		GetInfosHttpResult result = new GetInfosHttpResult();
		GetInfosHttpCmd cmd = new GetInfosHttpCmd(input, result);
		cmd.send();
		// On a nonzero ret or a null map, nothing is cached and the empty list is returned.
		if(result.getRet() == 0 && result.getHashMap() != null){
			//根据获得的远程图片信息过滤一下，产生需要下载的ImageInfo
			long currentTimeMillis = System.currentTimeMillis();
			CacheHandler cacheHandler = AvtClient.getInstance().getCacheHandler();
			for(int i=0; i<needUpdateKeys.size(); i++){
				String key = needUpdateKeys.get(i);

				// A key missing from the map, or one with a nonzero ret, is treated as never
				// uploaded and is not downloaded.
				GetInfosHttpResult.ModifyInfo modifyInfo = result.getHashMap().get(key);
				ImageInfo imageInfo = cacheHandler.getImageInfoFromCache(key);
				if(imageInfo == null){
					imageInfo = new ImageInfo();
					imageInfo.setKey(key);
				}
				// Every key checked in this pass gets the same timestamp, and the ONCE modes
				// compare that value with AvtData.getInitTime(), so a cached entry written below
				// is skipped by them on later calls.
				imageInfo.setLastUpdateTime(currentTimeMillis);

				if(modifyInfo!=null&&modifyInfo.getRet() == 0){
					//有上传过,确定是否需要下载, 需要下载的保存在needDownloadImageInfos里
					if(imageInfo.getLastModified()<modifyInfo.getLastModified()){
						// Example: cached lastModified 100 and server 150 means download and
						// record 150, while server 100 means the cached copy is current; entries
						// queued for download are not written to the cache here.
						imageInfo.setLastModified(modifyInfo.getLastModified());
						needDownloadImageInfos.add(imageInfo);
					} else {
						//已是最新，无需下载。保存到缓存(lastupdatetime已更新)
						AvtClient.getInstance().getCacheHandler().putImageInfoToCache(imageInfo, null);
					}
				} else {
					//未上传过, 不下载。为避免未上传过的头像反复远程http通信，保存到缓存(lastupdatetime已更新)
					AvtClient.getInstance().getCacheHandler().putImageInfoToCache(imageInfo, null);
				}
			}
		}
		return needDownloadImageInfos;
	}
	
	/**
	 * 根据UpdateMode产生要更新的key
	 * @param auroraIds 要取的头像的aurora id列表
	 * @return 要更新的key
	 */
	public ArrayList<String> makeNeedUpdateKeys(ArrayList<String> auroraIds, UpdateMode updateFlag){
		// Stays null if updateFlag matches none of the branches below, for example a null mode.
		ArrayList<String> needGetInfosKeys = null;

		if(updateFlag == UpdateMode.WHEN_NO_CACHE 
				|| updateFlag == UpdateMode.WHEN_NO_CACHE_AND_ONLY_ORIGINAL
				|| updateFlag == UpdateMode.WHEN_NO_CACHE_AND_ONLY_THUMBNAIL){
			//有缓存则无需下载,则产生需远程更新的key
			needGetInfosKeys = makeNeedUpdateKeysByWhenNoCache(auroraIds, updateFlag);
		} else if(updateFlag == UpdateMode.ONCE 
				|| updateFlag == UpdateMode.ONCE_AND_ONLY_ORIGINAL
				|| updateFlag == UpdateMode.ONCE_AND_ONLY_THUMBNAIL){
			//只有第一次要更新，产生需要更新的key
			needGetInfosKeys = makeNeedUpdateKeysByOnce(auroraIds, updateFlag);
		} else if(updateFlag == UpdateMode.UPDATE 
				|| updateFlag == UpdateMode.UPDATE_AND_ONLY_ORIGINAL
				|| updateFlag == UpdateMode.UPDATE_AND_ONLY_THUMBNAIL) {
			needGetInfosKeys = makeNeedUpdateKeysByUpdate(auroraIds, updateFlag);
		} else if(updateFlag == UpdateMode.NOT_UPDATE) {
			needGetInfosKeys = new ArrayList<String>();
		}
		return needGetInfosKeys;
	}

	/******************************************按更新方式产生需要更新的key**************************************************
	 *************************由以下具体函数处理****************************
	 * 
	 * 1.WHEN_NO_CACHE && WHEN_NO_CACHE_AND_ONLY_ORIGINAL && WHEN_NO_CACHE_AND_ONLY_THUMBNAIL <br/>
	 * makeNeedUpdateKeysByWhenNoCache <br/>
	 * 调用makeNeedUpdateKeysByOnce处理后，把已有图片的（即ImageInfo.hasImage() == true）过滤掉
	 * 
	 * 2.ONCE && ONCE_AND_ONLY_ORIGINAL && ONCE_AND_ONLY_THUMBNAIL <br/>
	 * makeNeedUpdateKeysByOnce <br/>
	 * 调用makeNeedUpdateKeysByRange处理后，把已经更新过(lastupdatime>initTime)过滤掉 <br/>
	 * 图片信息无，或lastupdatetime <= initTime时都更新
	 * 
	 * 3.UPDATE && UPDATE_AND_ONLY_ORIGINAL && UPDATE_AND_ONLY_THUMBNAIL <br/>
	 * makeNeedUpdateKeysByUpdate <br/>
	 * 调用makeNeedUpdateKeysByRange即可
	 * 
	 * 4.NOT_UPDATE <br/>
	 * 直接返回空列表
	 * 
	 * 5.makeNeedUpdateKeysByRange <br/>
	 * 根据要更新的图片类型产生key <br/>
	 * ONLY_THUMBNAIL 只要缩略图的key <br/>
	 * ONLY_ORIGINAL 只要原图的key <br/>
	 * 除此之外(即全部更新)_THUMBNAIL和_ORIGINAL都要
	 * 
	 ************************注释end****************************************
	 */
	
	/**
	 * 调用makeNeedUpdateKeysByOnce处理后，把缓存中已有图片的（即ImageInfo.hasImage() == true）过滤掉
	 */
	protected ArrayList<String> makeNeedUpdateKeysByWhenNoCache(ArrayList<String> auroraIds, UpdateMode updateFlag){
		CacheHandler cacheHandler = AvtClient.getInstance().getCacheHandler();
		ArrayList<String> needUpdateKeys = makeNeedUpdateKeysByOnce(auroraIds, updateFlag);
		
		//过虑cacheImageInfo里已有的图像
		Iterator<String> iterator = needUpdateKeys.iterator();        
		// Iterator.remove filters the list in place; removing through the list itself inside this
		// loop would throw ConcurrentModificationException.
		while(iterator.hasNext()){
			String key = iterator.next();
			ImageInfo cacheImageInfo = cacheHandler.getImageInfoFromCache(key);
			if (cacheImageInfo != null && cacheImageInfo.hasImage()) {
				//缓存中已有图片则无需下载
				iterator.remove();
			}
		}
		return needUpdateKeys;
	}

	/**
	 * 调用makeNeedUpdateKeysByRange处理后，把已经更新过(lastupdatime>initTime)过滤掉<br/>
	 * 图片信息不存在，或lastupdatetime <= initTime时都更新
	 */
	protected ArrayList<String> makeNeedUpdateKeysByOnce(ArrayList<String> auroraIds, UpdateMode updateFlag){
		CacheHandler cacheHandler = AvtClient.getInstance().getCacheHandler();
		ArrayList<String> needUpdateKeys = makeNeedUpdateKeysByRange(auroraIds, updateFlag);
		
		//过虑cacheImageInfo里已有最近lastupdatetime的key
		Iterator<String> iterator = needUpdateKeys.iterator();        
		while(iterator.hasNext()){
			String key = iterator.next();
			ImageInfo cacheImageInfo = cacheHandler.getImageInfoFromCache(key);
			// Example: with init time 1000, an entry last updated at 1200 is dropped, one at 900
			// is kept, and a key with no cache entry is always kept.
			if (cacheImageInfo != null && cacheImageInfo.getLastUpdateTime() > AvtData.getInitTime()) {
				iterator.remove();
			}
		}
		return needUpdateKeys;
	}

	/**
	 * 生成所有要更新的key
	 */
	protected ArrayList<String> makeNeedUpdateKeysByUpdate(ArrayList<String> auroraIds, UpdateMode updateFlag) {
		return makeNeedUpdateKeysByRange(auroraIds, updateFlag);
	}
	
	/**
	 * 根据需要更新的图片类型得到相应的key
	 */
	protected ArrayList<String> makeNeedUpdateKeysByRange(ArrayList<String> auroraIds, UpdateMode updateFlag){
		ArrayList<String> needGetInfosKeys = new ArrayList<String>();
		
		// NOT_UPDATE yields an empty list.
		if(updateFlag != UpdateMode.NOT_UPDATE){
			// Keys come out per id, original before thumbnail: ids [a, b] give four keys under
			// ONCE and two under ONCE_AND_ONLY_THUMBNAIL, and duplicate ids give duplicate keys.
			for (int i = 0; i < auroraIds.size(); i++) {
				if(updateFlag != UpdateMode.ONCE_AND_ONLY_THUMBNAIL && updateFlag != UpdateMode.UPDATE_AND_ONLY_THUMBNAIL && updateFlag != UpdateMode.WHEN_NO_CACHE_AND_ONLY_THUMBNAIL)
					needGetInfosKeys.add(AvtUtil.getAvatarImageKey(auroraIds.get(i)));
				if(updateFlag != UpdateMode.ONCE_AND_ONLY_ORIGINAL && updateFlag != UpdateMode.UPDATE_AND_ONLY_ORIGINAL && updateFlag != UpdateMode.WHEN_NO_CACHE_AND_ONLY_ORIGINAL)
					needGetInfosKeys.add(AvtUtil.getAvatarThumbnailImageKey(auroraIds.get(i)));
			}
		} 
		return needGetInfosKeys;
	}
	
}

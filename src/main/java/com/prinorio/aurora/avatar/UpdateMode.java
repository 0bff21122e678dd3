/*
 * Ten fetch strategies for avatars. Three timing rules (on every request, once per process, or
 * only when no cache exists) are each combined with three image choices (both images, the original
 * only, or the thumbnail only). NOT_UPDATE stands alone and uses only the local cache.
 */
package com.prinorio.aurora.avatar;

public enum UpdateMode
{
    /**
     * 更新，从网络获取头像，有头像就替换缓存
     */
    UPDATE,
    
    /**
     * 更新仅原图，从网络获取头像，有头像就替换缓存，但仅更新原图，不更新缩略图
     */
    UPDATE_AND_ONLY_ORIGINAL,
    
    /**
     * 更新仅缩略图，从网络获取头像，有头像就替换缓存，但仅更新缩略图，不更新原图
     */
    UPDATE_AND_ONLY_THUMBNAIL,
    
    /**
     * 使用一次缓存，从网络获取头像，每一次进程只获取一次，该方式可以多次获取缓存
     */
    ONCE,
    
    /**
     * 使用一次缓存，从网络获取头像，每一次进程只获取一次，但一次仅获取原图，其他只获取缓存
     */
    ONCE_AND_ONLY_ORIGINAL,
    
    /**
     * 使用一次缓存，从网络获取头像，每一次进程只获取一次，但一次仅获取缩略图，其他只获取缓存
     */
    ONCE_AND_ONLY_THUMBNAIL,
    
    /**
     * 当无缓存时，则从网络获取头像并缓存
     */
    WHEN_NO_CACHE,
    
    /**
     * 当无缓存时，则从网络获取头像并缓存，仅原图
     */
    WHEN_NO_CACHE_AND_ONLY_ORIGINAL,
    
    /**
     * 当无缓存时，则从网络获取头像并缓存，仅缩略图
     */
    WHEN_NO_CACHE_AND_ONLY_THUMBNAIL,
    
    /**
     * 不更新，仅使用本地缓存
     */
    NOT_UPDATE
}

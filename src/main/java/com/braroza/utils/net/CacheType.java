package com.braroza.utils.net;

/**
 * 请求结果的缓存方式
 */
public enum CacheType {
	// 不缓存
	NONE,
	// 只读缓存，不发请求
	ONLY_CACHE,
	// 有缓存时只请求一次
	ONCE_REQUEST,
	// 每次都请求并更新缓存
	EVERY_REQUEST
}

package com.autonavi.api.xishanju;

import android.support.v4.util.LruCache;

import com.autonavi.api.xishanju.tile.TileCache;
import com.autonavi.api.xishanju.tile.TileDownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @Description: 实现IAMapHttpRequest
 *
 */
public class AMapHttpRequest implements IAMapHttpRequest {

  /** 
  * @Fields cachePath : 缓存瓦片图像的路径
  */
  private String cachePath;
    
  /** 
  * @Fields cache : 内存缓存
  */
  private LruCache cache;
    
    
  /** 
  * @Fields tileLoader : 文件缓存
  */
  private TileCache tileLoader;
  /**
  * @Fields ENGLISH : 英语
  */
  public static final String ENGLISH = "en";
  /**
  * @Fields CHINESE : 中文
  */
  public static final String CHINESE = "cn";
  /**
  * @Fields language :瓦片的语言，目前支持英语en和中文cn
  */
  private String language = CHINESE;
    
  /** 
  * 创建一个可重用固定线程数的线程池
  */
  private ExecutorService executor;
    
  /**
   * 
   * 初始化
   * @param path 缓存图像的路径
   * @param threadNum 并发的线程数
   */
  public AMapHttpRequest(String path, int threadNum) {
    // threadNum must be at least 1, or newFixedThreadPool throws IllegalArgumentException. At most
    // threadNum downloads run at once and the rest wait in a queue.
    this.executor = Executors.newFixedThreadPool(threadNum);
    this.cachePath = path;
    this.tileLoader = new TileCache(cachePath);
  }

  @Override
  public void doGet(AMapTileID tileID, OnGetTileDataCallBack cb) {
    // Returns at once. The language is read when the task is built, so setLanguage() affects only
    // requests made after it.
    executor.submit(new TileDownloader(tileID, cb, tileLoader, cache, language));
  }
  
  /**
   * 
   * @param lang en:英文  cn:中文
   */
  public void setLanguage(String lang) {  
	  language = lang; 
  }
}

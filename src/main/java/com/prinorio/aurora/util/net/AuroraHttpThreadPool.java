/*
 * Runs submitted Runnables on one process-wide fixed pool of six threads. The pool is created
 * lazily the first time getInstance is called; when all six threads are busy, further tasks wait
 * in the executor's queue.
 */
package com.prinorio.aurora.util.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供统一的HTTP请求线程池，所有的HTTP由该线程池执行请求
 */
public class AuroraHttpThreadPool {
    //最大线程数量
    private static final int MAX_THREAD_COUNT = 6;
    
    //单例对象
    private static AuroraHttpThreadPool sInstance = null;
    
    //内部调用线程池
    private ExecutorService threadPool = null;


    /**
     * 构造函数
     */
    private AuroraHttpThreadPool() {
        // newFixedThreadPool keeps at most MAX_THREAD_COUNT threads, so at most six requests run
        // at the same time.
        threadPool = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
    }
    
    
    /**
     * 静态获取函数
     * @return
     */
    public static synchronized AuroraHttpThreadPool getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one pool.
        if (sInstance == null) {
            sInstance = new AuroraHttpThreadPool();
        }
        
        return sInstance;
    }
    
  
    /**
     * 执行方法
     * @param runnable                     可执行类
     */
    public void execute(Runnable runnable) {
        // Returns at once; the runnable runs later on a pool thread, so any result has to be
        // passed back by the runnable itself.
        threadPool.execute(runnable);
    }
    
}

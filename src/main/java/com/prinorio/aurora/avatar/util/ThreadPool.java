/*
 * Lazily created process-wide singleton around a fixed pool of six worker threads. getInstance is
 * synchronized so concurrent first calls still create one pool, and execute hands each Runnable to
 * that pool, where tasks beyond six running ones wait in its queue.
 */
package com.prinorio.aurora.avatar.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPool {

    private static final int MAX_THREAD_COUNT = 6;
    private static ThreadPool sInstance = null;

    private ExecutorService threadPool = null;

    private ThreadPool() {
        threadPool = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
    }

    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPool();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}

/*
 * Provides two fixed-size pools: three threads for downloads and five for other tasks. Each pool
 * has an unbounded queue, so extra tasks wait instead of being rejected.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：下载用与一般任务用
 */
public class ThreadManager {

    public static final ThreadPoolExecutor downloadPool = newPool(3);

    public static final ThreadPoolExecutor normalPool = newPool(5);

    private static ThreadPoolExecutor newPool(int size) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Even core threads end after 60 idle seconds, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}

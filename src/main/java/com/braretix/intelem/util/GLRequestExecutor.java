/*
 * Runs submitted Runnables on a single shared pool of fifteen threads, created once when the class
 * loads.
 */
package com.braretix.intelem.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 较大数据量请求处理
 */
public class GLRequestExecutor {

	private static ExecutorService threadPool;//执行请求的线程池   

    private static final int THREAD_NUMBER = 15;//线程池线程最大数量   

    static {      
        threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);   
    }
    
    public static void doAsync(Runnable runnable) {      
    	// When all fifteen threads are busy, extra tasks wait in the pool's queue.
    	threadPool.execute(runnable);   
    } 
}

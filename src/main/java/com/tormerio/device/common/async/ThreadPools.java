/*
 * Creates thread pools whose size follows the device's CPU count, with threads named from one
 * shared counter.
 */
package com.tormerio.device.common.async;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class ThreadPools {
    /**
     * Shared by every executor made by this class, so numbering continues across pools: the first
     * thread ever made is Processor Worker Thread #1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);
        public final Thread newThread(Runnable r) {
            int threadNumber = counter.incrementAndGet();
            return new Thread(r, "Processor Worker Thread #" + threadNumber);
        }
    };

    public static ThreadPoolExecutor newDefaultExecutor() {
        return newExecutor(getCpuCount());
    }

    public static ThreadPoolExecutor newExecutor(int maxPoolSize) {
        int maxThreads = getCpuCount();
        if (maxPoolSize > 0) {
            maxThreads = maxPoolSize;
        }
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // The core size is half the maximum plus one, so 8 gives a core of 5 and a maximum of 8.
        // With the unbounded queue, no threads beyond the core count are created, and extra tasks
        // wait in the queue. AbortPolicy throws RejectedExecutionException, for example after
        // shutdown.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads / 2 + 1, maxThreads, 60L, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy());
        // Idle threads, core ones included, end after 60 seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static int getCpuCount() {
        int cores;
        try {
            cores = (new File("/sys/devices/system/cpu/")).listFiles(new FileFilter() {
                public final boolean accept(File pathname) {
                    // Counts the entries named cpu0 through cpu9; if the listing fails, listFiles
                    // returns null, and the resulting exception falls back to availableProcessors.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }).length;
        } catch (Exception e) {
            new StringBuilder("AvailableProcessors:").append(Runtime.getRuntime().availableProcessors());
            cores = Runtime.getRuntime().availableProcessors();
        }
        return cores;
    }
}

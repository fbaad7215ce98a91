/*
 * Holds one shared thread pool for background work, sized from the processor count and fed through
 * a bounded queue, with threads made by a factory that gives each the same name, its own new group
 * and a small stack.
 */
package com.software.cohen.avi.amplitube;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * On 4 processors the pool keeps 5 core threads and may grow to 9.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;

    private static final ThreadFactory threadFactory =
            new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);
            public Thread newThread(Runnable r) {
                ThreadGroup group = new ThreadGroup("AmpliTubeThreadGroup");
                // 20000-byte stack size for each thread
                return new Thread(group, r, "AmpliTubeThread", 20000L);
            }
    };

    /**
     * Threads past the core count start only once these 128 slots are full; with the queue full
     * and the maximum reached, the default policy rejects new tasks with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<>(128);

    /**
     * Threads above the core count stop after 1 second idle.
     */
    public static final Executor executor =
            new ThreadPoolExecutor(
                    corePoolSize, // Initial pool size
                    maxPoolSize, // Max pool size
                    1,
                    TimeUnit.SECONDS,
                    workQueue,
                    threadFactory
            );
}

// Stand-in for Boxing's BoxingExecutor (com.bilibili.boxing.utils): runs work on a pool of
// background (daemon) threads.
package com.bilibili.boxing.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

public class BoxingExecutor {
    private static final BoxingExecutor INSTANCE = new BoxingExecutor();

    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "boxing-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static BoxingExecutor getInstance() {
        return INSTANCE;
    }

    /** The running task, or null when the pool refuses it. */
    public <T> FutureTask<T> runWorker(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        try {
            worker.execute(task);
        } catch (RejectedExecutionException e) {
            return null;
        }
        return task;
    }
}

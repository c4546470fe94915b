/*
 * Provides a single-thread executor for database work and an executor that runs tasks on the main
 * thread through its Looper.
 */
package com.veldedor.persistentroomdata.address;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO;
    private final Executor mainThread;

    public AppExecutors() {
        // The one-thread executor runs tasks in submission order, one at a time.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;

        this.mainThread = mainThread;
    }

    public Executor getDiskIO() {
        return diskIO;
    }


    public Executor getMainThread() {
        return mainThread;
    }


    /**
     * Executes the command on the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post queues the command on the main Looper. It runs later, even when execute is
            // called from the main thread.
            mainHandler.post(command);
        }
    }

}

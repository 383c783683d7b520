/*
 * Owns one single-thread scheduled executor whose thread is named after the package. schedule
 * queues a task to run once after a delay in milliseconds, and the tasks run one after another on
 * that thread.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app's time syncs off the main thread, one at a time, on a daemon thread.
 */
public final class AppWorkerFactory {
    private final ScheduledExecutorService executor;

    public AppWorkerFactory(Context context) {
        final String threadName = context.getPackageName() + " time sync";
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadName);
                // Daemon, so this thread does not keep the process's JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void schedule(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}

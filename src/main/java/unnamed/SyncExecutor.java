package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs submitted tasks one after another on a background thread and reports whether any task is
 * queued or running. Used for syncs and for the account queues of NetworkState.
 */
public class SyncExecutor {

    private static final String TAG = "SyncExecutor";

    private final ExecutorService executor;
    private final AtomicInteger pending = new AtomicInteger();

    /**
     * @param executor the executor to run on; null gives a new single-thread executor
     */
    public SyncExecutor(ExecutorService executor) {
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
    }

    /**
     * Queues the task. A task's exception is logged and also kept in the returned Future.
     */
    public <T> Future<T> submit(final Callable<T> task) {
        pending.incrementAndGet();
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return task.call();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    throw e;
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    /** True while a task is queued or running. */
    public boolean isBusy() {
        return pending.get() > 0;
    }
}

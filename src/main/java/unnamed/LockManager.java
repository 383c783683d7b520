package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs blocking operations (saves, sign-in steps, uploads) one at a time on a background thread
 * while the screen shows a processing dialog. The end of each operation is reported on the main
 * thread to the current listener (the resumed activity).
 */
public class LockManager {

    private static final String TAG = "LockManager";

    /** Receives the end of each operation on the main thread. */
    public interface Listener {
        /** Called on the main thread when an operation is queued, to show the processing dialog. */
        void lockScreenIfNeeded();

        void onAuthResult(AuthOperation operation, Object result);

        void onAuthError(AuthOperation operation, Throwable throwable);
    }

    /** The listener to notify; null while no activity is resumed (the result is then dropped). */
    public volatile Listener listener;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger pending = new AtomicInteger();

    /**
     * @param executor the executor to run on; null gives a new single-thread executor
     */
    public LockManager(ExecutorService executor) {
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
    }

    /** True when no operation is queued or running. */
    public boolean isIdle() {
        return pending.get() == 0;
    }

    /**
     * Queues the task. Its result or exception goes to the listener; the manager is already idle
     * again when the listener is called (unless more operations are queued).
     */
    public void submit(Callable<?> task) {
        final AuthOperation operation = new AuthOperation(task);
        pending.incrementAndGet();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.lockScreenIfNeeded();
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = operation.run();
                } catch (Throwable t) {
                    Logger.error(TAG, t);
                    error = t;
                }
                final Object finalResult = result;
                final Throwable finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.decrementAndGet();
                        Listener l = listener;
                        if (l == null) {
                            return;
                        }
                        if (finalError != null) {
                            l.onAuthError(operation, finalError);
                        } else {
                            l.onAuthResult(operation, finalResult);
                        }
                    }
                });
            }
        });
    }
}

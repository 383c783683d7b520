/*
 * A process-wide TaskExecutor that forwards disk-IO work, main-thread posts and main-thread checks
 * to a delegate, which starts as androidx's DefaultTaskExecutor. getInstance creates the single
 * instance lazily with double-checked locking, and the volatile field makes the published instance
 * visible to other threads.
 */
package unnamed;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class AppTaskExecutor extends TaskExecutor {

    /**
     * Public and non-final, and both the overrides and diskIoExecutor read it on each call.
     */
    public TaskExecutor delegate;

    public static volatile AppTaskExecutor instance;

    /**
     * Looks up the singleton on every command instead of holding a reference, so it always uses
     * the current delegate.
     */
    public static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            AppTaskExecutor.getInstance().delegate.executeOnDiskIO(command);
        }
    };

    public AppTaskExecutor() {
        delegate = new DefaultTaskExecutor();
    }

    public static AppTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                instance = new AppTaskExecutor();
            }
            return instance;
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

}

package unnamed;

import java.util.concurrent.Callable;

/**
 * An operation run under the shared LockManager (sign-in, saves, uploads). It is handed back to
 * LockManager.Listener (onAuthSuccess, onAuthResult, onAuthError) when it ends.
 */
public class AuthOperation {

    public final Callable<?> task;

    public AuthOperation(Callable<?> task) {
        this.task = task;
    }

    /** Runs the task and returns its result. */
    public Object run() throws Exception {
        return task.call();
    }
}

/*
 * Coroutine job contract stored in a CoroutineContext under the singleton Key, plus static helpers
 * that fill omitted arguments from a bitmask before delegating to the job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.DisposableHandle;

public interface Job extends CoroutineContext.Element {
    public static final int DEFAULT_VALUE = defaultValue();

    static int defaultValue() {
        return 0;
    }

    CancellationException getCancellationException();

    ChildHandle attachChild(ChildJob child);

    void cancelInternal(CancellationException cancellationException);

    boolean isActive();

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler);

    boolean start();

    /**
     * Key defines no equals, so context lookups match only the shared KEY instance.
     */
    final class Key implements CoroutineContext.Key<Job> {
        public static final Key KEY = new Key();
    }

    final class JobDefaultsKt {
        // Bit 0 of i marks the exception as unset, giving null; otherwise the passed exception is used
        public static void cancelInternalDefault$default(Job job, CancellationException cancellationException, int i, Object obj) {
            if ((i & 1) != 0) {
                cancellationException = null;
            }
            job.cancelInternal(cancellationException);
        }

        /**
         * Bit 0 of i replaces z with false and bit 1 replaces z2 with true; for example, i = 3
         * calls invokeOnCompletion(false, true, completionCallback), while i = 0 passes both flags
         * through unchanged.
         */
        public static DisposableHandle invokeOnCompletionDefault$default(Job job, boolean z, boolean z2, Function1 completionCallback, int i, Object obj) {
            if ((i & 1) != 0) {
                z = false;
            }
            if ((i & 2) != 0) {
                z2 = true;
            }
            return job.invokeOnCompletion(z, z2, completionCallback);
        }
    }
}

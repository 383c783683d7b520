/*
 * A kotlinx CompletedExceptionally with an extra atomic int flag, _resumed, that callers can
 * change through the public resumedUpdater.
 */
package unnamed;

import kotlinx.coroutines.CompletedExceptionally;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeGuard extends CompletedExceptionally {
    private volatile int _resumed;

    /**
     * The updater looks up a volatile int field named _resumed by reflection, so renaming or
     * retyping that field makes class initialization fail.
     */
    public static final AtomicIntegerFieldUpdater resumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ResumeGuard.class, "_resumed");

    protected ResumeGuard() {
        // The cause passed to the superclass is null.
        super(null, false);
    }
}

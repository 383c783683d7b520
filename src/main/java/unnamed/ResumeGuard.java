package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeGuard extends DispatchedTask {
    private volatile int _resumed;

    public static final AtomicIntegerFieldUpdater resumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ResumeGuard.class, "_resumed");

    protected ResumeGuard() {
        super(null, false, 0);
    }
}

/*
 * Abstract base for queue subscriptions that also act as an atomic integer counter; offer always
 * throws UnsupportedOperationException.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueSubscription;

public abstract class UnsupportedCounterBase<T> extends AtomicInteger implements QueueSubscription<T> {

    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public final boolean offer(T element) {
        throw new UnsupportedOperationException("Should not be called!");
    }

}

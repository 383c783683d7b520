package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses keep their state in the inherited int; element rejection is never supported.
 */
public abstract class UnsupportedCounterBase<T> extends AtomicInteger implements FuseableSource<T> {

    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public final boolean rejectElement(T element) {
        throw new UnsupportedOperationException("Should not be called!");
    }

}

package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/**
 * An AtomicReference holding a non-null value that is run as a {@link Runnable} the first
 * time this object is disposed.
 *
 * @param <T> the value type
 */
public abstract class DisposableRunnable<T>
        extends AtomicReference<T>
        implements Disposable {

    private static final long serialVersionUID = 6537757548749041217L;

    public DisposableRunnable(T value) {
        super(Objects.requireNonNull(value, "value is null"));
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        // getAndSet lets only one of several concurrent callers run the value; the value must be a
        // Runnable.
        if (get() != null) {
            T o = getAndSet(null);
            if (o != null) {
                ((Runnable)o).run();
            }
        }
    }
}

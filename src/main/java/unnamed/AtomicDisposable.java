/*
 * Holds one Disposable in an atomic reference and answers dispose and isDisposed through RxJava's
 * DisposableHelper, so the held value can be swapped atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class AtomicDisposable extends AtomicReference<Disposable>
        implements Disposable {

    
    private static final long serialVersionUID = -754898800686245608L;

    public AtomicDisposable() {
        super();
    }
    
    public AtomicDisposable(Disposable initialValue) {
        lazySet(initialValue);
    }

    @Override
    public void dispose() {
        // Atomically swaps in the helper's disposed marker and disposes whatever was held before.
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

}

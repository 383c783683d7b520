package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

/**
 * Subscribes to an RxJava Observable with ThrowingConsumer callbacks.
 */
public final class ObservableWrapper<T> {
    private final Observable<T> source;

    public ObservableWrapper(Observable<T> source) {
        this.source = source;
    }

    public Disposable subscribe(ThrowingConsumer<? super T> onNext, ThrowingConsumer<? super Throwable> onError,
                                Action onComplete, ThrowingConsumer<? super Disposable> onSubscribe) {
        return source.subscribe(onNext::accept, onError::accept, onComplete, onSubscribe::accept);
    }
}

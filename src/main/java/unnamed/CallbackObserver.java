package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * An observer that forwards each signal to the given callbacks and can be disposed.
 */
public final class CallbackObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

    /**
     * The reference holds the upstream Disposable, or DisposableHelper.DISPOSED once terminated or
     * disposed.
     */
    private static final long serialVersionUID = -7251123623727029452L;
    /**The consumer to call with the next value.*/
    public final ThrowingConsumer<? super T> onNextConsumer;
    /**The consumer to call when an error occurs with the exception.*/
    public final ThrowingConsumer<? super Throwable> onErrorConsumer;
    /**The action to call when the sequence completes normally.*/
    public final Action onCompleteAction;
    /**The consumer to receive the Disposable when subscribed-to.*/
    public final ThrowingConsumer<? super Disposable> onSubscribeConsumer;

    /**
     * Wraps the given callbacks.
     * <p>If the onSubscribe or onNext consumer throws, the upstream is disposed and the error goes to {@link #onError(Throwable)};
     * if the onError consumer throws, both errors are reported as a CompositeException.
     *
     * @param onNext     The consumer of the upstream item.
     * @param onError    The consumer of the error signal.
     * @param onComplete The runnable called on the completion signal.
     * @param onSubscribe The consumer called with the Disposable sent via onSubscribe.
     */
    public CallbackObserver(ThrowingConsumer<? super T> onNext, ThrowingConsumer<? super Throwable> onError,
                            Action onComplete, ThrowingConsumer<? super Disposable> onSubscribe) {
        super();
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeConsumer = onSubscribe;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onSubscribe(Disposable subscription) {
        // Only the first subscription is accepted. The consumer receives this observer, not the
        // upstream Disposable.
        if (DisposableHelper.setOnce(this, subscription)) {
            try {
                onSubscribeConsumer.accept(this);
            } catch (Throwable e) {
							Exceptions.throwIfFatal(e);
                // The upstream is disposed before onError, so it sends nothing more.
                subscription.dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onNext(T t) {
        // Items arriving after termination or disposal are dropped.
        if (!isDisposed()) {
            try {
                onNextConsumer.accept(t);
            } catch (Throwable e) {
							Exceptions.throwIfFatal(e);
                get().dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            // Marked terminated before the consumer runs, so signals it triggers are ignored. An
            // error after termination goes to RxJavaPlugins.onError.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorConsumer.accept(t);
            } catch (Throwable ex) {
							Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        } else {
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // A completion after termination is ignored. Errors from the action go to
            // RxJavaPlugins.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable e) {
						Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }
}

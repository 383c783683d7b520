/*
 * Wraps a single-value source so that an error signal becomes a success. Each subscriber is
 * wrapped in ErrorMapObserver, which passes subscription and success straight through. On error it
 * computes a replacement with the mapper, or takes the fixed value when no mapper is given. A
 * failing mapper or a null replacement still ends in an error downstream.
 */
package unnamed;

import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

/** Replaces an error signal with a success value computed from the error, or a fixed value. */
public final class OnErrorReturnSingle<T> extends AbstractObservable<T> {
    public final Function<? super Throwable, ? extends T> errorMapper;


    public final SingleSource<? extends T> source;

    public final T value;

    public OnErrorReturnSingle(SingleSource<? extends T> source, Function<? super Throwable, ? extends T> errorMapper, T value) {
        this.source = source;
        this.errorMapper = errorMapper;
        this.value = value;

    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> s) {
        // Each subscription creates its own ErrorMapObserver and subscribes to the source once.
        source.subscribe(new ErrorMapObserver(s));
    }

    public final class ErrorMapObserver implements SingleObserver<T> {
        public final SingleObserver<? super T> downstream;


        public ErrorMapObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // The upstream Disposable is passed on unchanged, so disposing downstream cancels the
            // source directly.
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable error) {
            // Without a mapper the fixed value is used. A null result becomes a
            // NullPointerException that has the original error as its cause.
            T v;

            if (errorMapper != null) {
                try {
                    v = errorMapper.apply(error);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    downstream.onError(new CompositeException(error, e));
                    return;
                }
            } else {
                v = value;
            }

            if (v == null) {
                NullPointerException npe = new NullPointerException("Value supplied was null");
                npe.initCause(error);
                downstream.onError(npe);
                return;
            }

            downstream.onSuccess(v);
        }

    }
}

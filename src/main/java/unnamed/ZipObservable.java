/*
 * Zips values from an iterable of sources through a function that takes the values as an Object
 * array. The sources are first collected into an array. A null element, a failing iteration or no
 * sources at all is reported as an error through a no-op disposable. A single source maps each
 * value through a one-element array. Otherwise a ZipCoordinator is given to the observer, and each
 * source is subscribed to its inner observer in order.
 */
package unnamed;

import java.util.Arrays;
import java.util.NoSuchElementException;

public final class ZipObservable<T, R> extends AbstractObservable<R> {

    public final Iterable<? extends ValueSource<? extends T>> sourcesIterable;

    public final ThrowingFunction<? super Object[], ? extends R> zipper;

    public ZipObservable(Iterable<? extends ValueSource<? extends T>> sourcesIterable, ThrowingFunction<? super Object[], ? extends R> zipper) {
        this.sourcesIterable = sourcesIterable;
        this.zipper = zipper;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void subscribeActual(Observer2<? super R> observer) {
        int count;
        ValueSource<? extends T>[] sources = new ValueSource[8];
        count = 0;
        try {
            for (ValueSource<? extends T> element : sourcesIterable) {
                if (element == null) {
                    NullPointerException ex = new NullPointerException("One of the sources is null");
                    observer.onSubscribe(NoOpDisposable.INSTANCE);
                    observer.onError(ex);
                    return;
                }
                if (count == sources.length) {
                    // The array grows by a quarter when full: 8 slots become 10, then 12, then 15.
                    sources = Arrays.copyOf(sources, count + (count >> 2));
                }
                sources[count++] = element;
            }
        } catch (Throwable ex) {
            // Fatal errors are rethrown first; any other failure from the iterable goes to
            // onError.
            CommonUtils.throwIfFatal(ex);
            observer.onSubscribe(NoOpDisposable.INSTANCE);
            observer.onError(ex);
            return;
        }

        if (count == 0) {
            NoSuchElementException ex = new NoSuchElementException();
            observer.onSubscribe(NoOpDisposable.INSTANCE);
            observer.onError(ex);
            return;
        }
        if (count == 1) {
            // With one source there is no coordination, so each value is mapped directly and
            // subscription is left to the map observer.
            sources[0].subscribe(new MapOperator.MapObserver<T, R>(observer, new SingleItemZipper()));
            return;
        }
        ZipCoordinator<T, R> parent = new ZipCoordinator<T, R>(observer, count, zipper);

        observer.onSubscribe(parent);
        for (int i = 0; i < count; i++) {
            // The coordinator's counter is checked before each subscription, and subscribing stops
            // once it is zero or below.
            if (parent.get() <= 0) {
                break;
            }
            sources[i].subscribe(parent.observers[i]);
        }
    }

    /**
     * Wraps the single value in a one-element array for the zipper and turns a null result into an
     * error.
     */
    public final class SingleItemZipper implements ThrowingFunction<T, R> {
        @Override
        public R apply(T v) throws Exception {
            R r = zipper.apply(new Object[] { v });
            NullChecks.requireNonNull(r, "The zipper returned a null value");
            return r;
        }
    }

}

/*
 * A Flowable that emits one fixed value through a ScalarSubscription and exposes that value
 * through call(), so operators that check for ScalarCallable can read it without subscribing.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.internal.subscriptions.ScalarSubscription;
import org.reactivestreams.Subscriber;

public final class JustFlowable<T> extends Flowable<T> implements ScalarCallable<T> {
    public final T value;

    public JustFlowable(T value) {
        this.value = value;
    }

    @Override
    public T call() {
        return value;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        s.onSubscribe(new ScalarSubscription<>(s, this.value));
    }
}

/*
 * Exposes a Single as a Flowable that emits at most one item. Each subscriber gets its own
 * observer, which subscribes to the Single and hands itself to the subscriber as the subscription.
 * The success value is emitted only after the subscriber has requested, followed by completion.
 * Errors pass straight through, and cancelling also disposes the Single's subscription.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import org.reactivestreams.Subscriber;

/**
 * Wraps a Single and exposes it as a Flowable.
 *
 * @param <T> the value type
 */
public final class SingleToFlowableAdapter<T> extends Flowable<T> {

	public final SingleSource<? extends T> source;

	public SingleToFlowableAdapter(SingleSource<? extends T> source) {
		this.source = source;
	}

	@Override
	public void subscribeActual(Subscriber<? super T> s) {
		source.subscribe(new SingleToFlowableObserver<T>(s));
	}

	public static final class SingleToFlowableObserver<T> extends DeferredScalarSubscription<T> implements SingleObserver<T> {
		private static final long serialVersionUID = 187782011903685568L;

		public Disposable upstream;

		public SingleToFlowableObserver(Subscriber<? super T> downstream) {
			super(downstream);
		}

		@Override
		public void onSubscribe(Disposable d) {
			// validate refuses a second Disposable and disposes it, so only the first upstream is
			// kept.
			if (DisposableHelper.validate(this.upstream, d)) {
				this.upstream = d;

				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onSuccess(T value) {
			// complete holds the value until there is demand, then emits it and completes.
			complete(value);
		}

		@Override
		public void onError(Throwable e) {
			downstream.onError(e);
		}

		@Override
		public void cancel() {
			super.cancel();
			// Relies on onSubscribe having stored upstream, which the Single does before any other
			// callback.
			upstream.dispose();
		}

	}
}

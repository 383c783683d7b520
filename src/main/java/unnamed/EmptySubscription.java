package unnamed;

import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

/**
 * Represents an empty subscription instance and local fusion support.
 */
public enum EmptySubscription implements QueueSubscription<Object> {
	/** The singleton instance. */
	INSTANCE;

	/**
	 * Sets the subscription on the subscriber and completes it immediately via
	 * onComplete.
	 *
	 * @param s the subscriber to complete immediately
	 */
	public static void completeSubscriber(Subscriber<?> s) {
		// onSubscribe must come before onComplete under Reactive Streams rules.
		s.onSubscribe(INSTANCE);
		s.onComplete();
	}

	@Override
	public void request(long n) {
		// Requests are only validated, because there is never anything to emit.
		SubscriptionHelper.validate(n);
	}

	@Override
	public boolean offer(Object item) {
		throw new UnsupportedOperationException("Should not be called!");
	}

	@Override
	public boolean offer(Object v1, Object v2) {
		throw new UnsupportedOperationException("Should not be called!");
	}

	@Override
	public void cancel() {
		// deliberately no op
	}

	@Override
	public Object poll() {
		// null signals that nothing is available.
		return null;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void clear() {
		// nothing to do
	}

	@Override
	public int requestFusion(int mode) {
		// only the asynchronous fusion mode is supported
		return mode & 2;
	}

	@Override
	public String toString() {
		return "EmptySubscription";
	}
}

/*
 * Serves as a base for queue subscriptions whose state is an AtomicLong. offer is disabled in both
 * forms, so subclasses can only provide the remaining queue operations.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.internal.fuseable.QueueSubscription;

public abstract class RequestCounter<T>
extends AtomicLong
implements QueueSubscription<T> {

	/**
	 * Final and always throws, so no subclass can accept offered items.
	 */
	@Override
	public final boolean offer(T t) {
		throw new UnsupportedOperationException("Should not be called!");
	}

	@Override
	public final boolean offer(T v1, T v2) {
		throw new UnsupportedOperationException("Should not be called!");
	}
	

	/**
	 * Needed because AtomicLong is Serializable.
	 */
	private static final long serialVersionUID = -6671519529404341862L;

}

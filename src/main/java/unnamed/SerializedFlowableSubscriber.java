/*
 * Serializes signals to a wrapped subscriber. The first caller sets emitting under the lock and
 * delivers directly, while a caller that arrives during delivery queues its signal in a
 * ChunkedQueue, which the emitting thread drains afterwards. The volatile done flag is checked
 * both before and inside the lock. Once it is set, onNext and onComplete are dropped, a later
 * onError goes to ErrorHooks, and a new subscription is cancelled.
 */
package unnamed;

public final class SerializedFlowableSubscriber<T> extends FlowableSubscriber2<T> {
	public final FlowableSubscriber2<T> actual;

	/**
	 * Volatile so the check outside the lock can return early without synchronizing. Each path
	 * checks it again under the lock before acting.
	 */
	public volatile boolean done;

	public boolean emitting;
	public ChunkedQueue<Object> queue;

	public SerializedFlowableSubscriber(FlowableSubscriber2<T> actual) {
		this.actual = actual;
	}

	@Override
	public void onError(Throwable t) {
		if (done) {
			ErrorHooks.onError(t);
			return;
		}
		boolean cancel;
		synchronized (this) {
			if (done) {
				cancel = true;
			} else {
				cancel = false;
				done = true;
				if (emitting) {
					ChunkedQueue<Object> sq = queue;
					if (sq == null) {
						sq = new ChunkedQueue<>(4);
						queue = sq;
					}
					// the error replaces the head of the pending queue
					sq.head[0] = new Notification2.ErrorNotification(t);
					return;
				}
				emitting = true;
			}
		}
		if (cancel) {
			ErrorHooks.onError(t);
			return;
		}
		actual.onError(t);
	}

	@Override
	public void onComplete() {
		if (done) {
			return;
		}
		synchronized (this) {
			if (done) {
				return;
			}
			done = true;
			if (emitting) {
				ChunkedQueue<Object> sq = queue;
				if (sq == null) {
					sq = new ChunkedQueue<>(4);
					queue = sq;
				}
				sq.add(Notification2.COMPLETE);
				return;
			}
			emitting = true;
		}
		actual.onComplete();
	}

	@Override
	public void onSubscribe(Subscription2 s) {
		boolean cancel;
		if (done) {
			cancel = true;
		}
		else {
			synchronized (this) {
				if (done) {
					cancel = true;
				}
				else {
					if (emitting) {
						ChunkedQueue<Object> sq = queue;
						if (sq == null) {
							sq = new ChunkedQueue<>(4);
							queue = sq;
						}
						sq.add(new Notification2.SubscriptionNotification(s));
						return;
					}
					cancel = false;
					emitting = true;
				}
			}
		}
		if (cancel) {
			s.cancel();
			return;
		}
		actual.onSubscribe(s);

		drainQueue();
	}

	@Override
	public void onNext(T t) {
		if (done) {
			return;
		}
		synchronized (this) {
			if (done) {
				return;
			}
			if (emitting) {
				ChunkedQueue<Object> sq = queue;
				if (sq == null) {
					sq = new ChunkedQueue<>(4);
					queue = sq;
				}
				sq.add(t);
				return;
			}
			emitting = true;
		}
		actual.onNext(t);

		drainQueue();
	}

	@Override
	public void subscribeActual(Subscriber2<? super T> s) {
		actual.subscribe(s);
	}

	/**
	 * Takes the queue under the lock and drains it outside, looping because more signals may be
	 * queued in the meantime. Emitting is cleared only when the queue is found null, inside the
	 * same lock, so no queued signal is left without a thread to drain it.
	 */
	public void drainQueue() {
		for (;;) {
			ChunkedQueue<Object> q;

			synchronized (this) {
				q = queue;
				if (q == null) {
					emitting = false;
					break;
				}
				queue = null;
			}

			q.drain(actual);
		}
	}
}

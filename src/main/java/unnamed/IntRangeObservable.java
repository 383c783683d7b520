/*
 * Emits the consecutive integers from start up to, but not including, start plus count as a
 * backpressured Flowable. On subscription a conditional or a plain subscription is chosen. Both
 * share a base that keeps the outstanding request count in the inherited atomic long and offers
 * synchronous fusion through poll. The request that raises the count from zero starts either an
 * unbounded or a counted drain. cancel sets a volatile flag that the drain loops check before each
 * item.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import org.reactivestreams.Subscriber;

public final class IntRangeObservable extends Flowable<Integer> {
    public final int end;
    public final int start;

    public IntRangeObservable(int start, int count) {
        this.start = start;
        // end is exclusive; start 5 with count 3 gives end 8 and the items 5, 6 and 7.
        this.end = start + count;
    }

    @Override
    public void subscribeActual(Subscriber<? super Integer> s) {
        // A ConditionalSubscriber gets a subscription that counts only the items it accepts.
        if (s instanceof ConditionalSubscriber) {
            s.onSubscribe(new ConditionalRangeSubscription((ConditionalSubscriber) s, this.start, this.end));
        } else {
            s.onSubscribe(new RangeSubscription(s, this.start, this.end));
        }
    }

    /**
     * index is the next value to emit and end the exclusive bound. The fused path reads and moves
     * index directly through isEmpty, poll and clear.
     */
    public abstract static class RangeSubscriptionBase extends RequestCounter<Integer> {
        private static final long serialVersionUID = -2252972430506210021L;
        public volatile boolean cancelled;

        public final int end;
        public int index;

        /**
         * Emits every remaining value without counting requests.
         */
        public abstract void drain();

        /**
         * Emits values only while the request count allows.
         */
        public abstract void drainN(long n);

        public RangeSubscriptionBase(int index, int end) {
            this.index = index;
            this.end = end;
        }

        @Override
        public final void cancel() {
            this.cancelled = true;
        }

        @Override
        public final void clear() {
            // Jumping index to end makes isEmpty true and poll return null.
            this.index = this.end;
        }

        @Override
        public final boolean isEmpty() {
            return this.index == this.end;
        }

        @Override
        public Integer poll() throws Exception {
            int i = this.index;
            // A null return tells a fused consumer that the range is exhausted.
            if (i == this.end) {
                return null;
            }
            this.index = i + 1;
            return Integer.valueOf(i);
        }

        @Override
        public final int requestFusion(int mode) {
            // Only the synchronous fusion bit of the asked mode is granted, so an
            // asynchronous-only request gets 0, which means no fusion.
            return mode & 1;
        }

        @Override
        public final void request(long n) {
            // validate rejects amounts that are not positive. BackpressureHelper.add caps the
            // count at Long.MAX_VALUE and returns the previous value, so only the call that raises
            // the count from zero starts a drain. Later requests just add to the count that the
            // running drain re-reads.
            if (SubscriptionHelper.validate(n) && BackpressureHelper.add(this, n) == 0) {
                // A request of Long.MAX_VALUE means unbounded, so the uncounted drain is used.
                if (n == Long.MAX_VALUE) {
                    drain();
                } else {
                    drainN(n);
                }
            }
        }
    }

    public static final class RangeSubscription extends RangeSubscriptionBase {
        private static final long serialVersionUID = 2587302975077663557L;
        public final Subscriber<? super Integer> subscriber;

        public RangeSubscription(Subscriber<? super Integer> actual, int index, int end) {
            super(index, end);
            this.subscriber = actual;
        }

        /**
         * Stops silently once cancelled and completes only if it was not cancelled.
         */
        @Override
        public void drain() {
            int f = this.end;
            Subscriber<? super Integer> actual = this.subscriber;
            int i = this.index;
            while (i != f) {
                if (!this.cancelled) {
                    actual.onNext(Integer.valueOf(i));
                    i++;
                } else {
                    return;
                }
            }
            if (!this.cancelled) {
                actual.onComplete();
            }
        }

        // Emits up to the requested amount, then re-checks for further requests.
        @Override
        public void drainN(long r) {
            int f = this.end;
            int i = this.index;
            Subscriber<? super Integer> actual = this.subscriber;
            while (true) {
                // e counts the items emitted in this round, while r is the amount currently
                // allowed.
                long e = 0;
                while (true) {
                    if (e != r && i != f) {
                        if (this.cancelled) {
                            return;
                        }
                        actual.onNext(Integer.valueOf(i));
                        e++;
                        i++;
                        continue;
                    }
                    // Reaching end completes the stream even if part of the request is left
                    // unused.
                    if (i == f) {
                        if (!this.cancelled) {
                            actual.onComplete();
                        }
                        return;
                    }
                    // When e meets r, the counter is re-read; if more was requested meanwhile, r
                    // grows and emission continues.
                    r = get();
                    if (e == r) {
                        // index is stored before the emitted amount is subtracted, so a later
                        // request restarts at the right value. Example: a request of 3 emits 3
                        // items and 3 - 3 gives 0, so the drain returns. If a request of 2 lands
                        // just before the subtraction, the result is 2 and another round starts.
                        this.index = i;
                        r = addAndGet(-e);
                        if (r == 0) {
                            return;
                        }
                        // Leaving the inner loop lets the outer loop reset e to 0, with r holding
                        // the remaining request.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same range logic for a ConditionalSubscriber, whose tryOnNext reports whether each item was
     * accepted.
     */
    public static final class ConditionalRangeSubscription extends RangeSubscriptionBase {
        private static final long serialVersionUID = 2587302975077663557L;
        public final ConditionalSubscriber<? super Integer> subscriber;

        public ConditionalRangeSubscription(ConditionalSubscriber<? super Integer> actual, int index, int end) {
            super(index, end);
            this.subscriber = actual;
        }

        @Override
        public void drain() {
            int f = this.end;
            ConditionalSubscriber<? super Integer> s = this.subscriber;
            int i = this.index;
            while (i != f) {
                if (!this.cancelled) {
                    // In the unbounded drain the accept flag is ignored, since nothing is counted.
                    s.tryOnNext(Integer.valueOf(i));
                    i++;
                } else {
                    return;
                }
            }
            if (!this.cancelled) {
                s.onComplete();
            }
        }

        // Counts only accepted items towards the requested amount.
        @Override
        public void drainN(long r) {
            int f = this.end;
            int i = this.index;
            ConditionalSubscriber<? super Integer> s = this.subscriber;
            while (true) {
                long e = 0;
                while (true) {
                    if (e != r && i != f) {
                        if (this.cancelled) {
                            return;
                        }
                        // A rejected item still advances i, so it is skipped rather than retried.
                        // With a request of 2 and the value 0 rejected, the values 0, 1 and 2 are
                        // offered and two are counted.
                        if (s.tryOnNext(Integer.valueOf(i))) {
                            e++;
                        }
                        i++;
                        continue;
                    }
                    if (i == f) {
                        if (!this.cancelled) {
                            s.onComplete();
                        }
                        return;
                    }
                    // Same re-check and subtraction of the emitted amount as in the plain drainN.
                    r = get();
                    if (e == r) {
                        this.index = i;
                        r = addAndGet(-e);
                        if (r == 0) {
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }
}

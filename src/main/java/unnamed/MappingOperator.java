/*
 * Flow operator that transforms each upstream value with a mapper before passing it downstream. At
 * subscription it wraps the downstream in one of two subscribers and subscribes that wrapper to
 * the source. The conditional wrapper is used when the downstream can report per-item acceptance.
 * Both wrappers work the same way. In push mode each value is mapped, and a null result or a
 * mapper exception ends the flow through fail. In fused mode values are pulled through poll, which
 * maps them as they leave the upstream queue.
 */
package unnamed;

/**
 * Maps each source value via a mapper function.
 *
 * @param <T> the source value type
 * @param <U> the output value type
 */
public final class MappingOperator<T, U> extends UpstreamOperator<T, U> {

    public final MapperFunction<? super T, ? extends U> mapper;

    public MappingOperator(FlowSource<T> source, MapperFunction<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(FlowSubscriber<? super U> s) {
        // Choosing the conditional wrapper keeps tryOnNext answers flowing from downstream back to
        // the source.
        if (s instanceof ConditionalFlowSubscriber) {
            source.subscribe(new ConditionalMappingSubscriber<T, U>((ConditionalFlowSubscriber<? super U>) s, mapper));
        } else {
            source.subscribe(new MappingSubscriber<T, U>(s, mapper));
        }
    }

    public static final class MappingSubscriber<T, U> extends FuseableSubscriberBase<T, U> {
        public final MapperFunction<? super T, ? extends U> mapper;

        public MappingSubscriber(FlowSubscriber<? super U> actual, MapperFunction<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // A nonzero source mode means fusion is active. The null is then a signal to drain
            // through poll rather than a value, so t is not mapped here.
            if (sourceMode != 0) {
                downstream.onNext(null);
                return;
            }

            U v;

            try {
                v = mapper.apply(t);
                // A null result is treated like a mapper exception and takes the same catch path.
                NullChecks.requireNonNull(v, "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }

            downstream.onNext(v);
        }

        @Override
        public int requestFusion(int mode) {
            // Delegates to the shared base helper, so both wrappers negotiate fusion the same way.
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public U poll() throws Exception {
            // An empty queue yields null, which is returned without calling the mapper. Mapper
            // exceptions here propagate to the caller of poll instead of going through fail.
            T t = qs.poll();
            U v;
            if (t != null) {
                v = mapper.apply(t);
                NullChecks.requireNonNull(v, "The mapper function returned a null value.");
            } else {
                v = null;
            }
            return v;
        }

    }

    public static final class ConditionalMappingSubscriber<T, U> extends FuseableConditionalSubscriberBase<T, U> {
        public final MapperFunction<? super T, ? extends U> mapper;

        public ConditionalMappingSubscriber(ConditionalFlowSubscriber<? super U> actual, MapperFunction<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            if (sourceMode != 0) {
                downstream.onNext(null);
                return;
            }

            U v;

            try {
                v = mapper.apply(t);
                NullChecks.requireNonNull(v, "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }

            downstream.onNext(v);
        }

        /**
         * Unlike onNext there is no fused-mode check here; the value is always mapped.
         */
        @Override
        public boolean tryOnNext(T t) {
            if (done) {
                return false;
            }
            U v;

            try {
                v = mapper.apply(t);
                NullChecks.requireNonNull(v, "The mapper function returned a null value.");
            } catch (Throwable ex) {
                // Returns true after fail, reporting the item as consumed rather than rejected.
                fail(ex);
                return true;
            }

            // The downstream's own accept or reject answer is passed back upstream.
            return downstream.tryOnNext(v);
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public U poll() throws Exception {
            T t = qs.poll();
            U v;
            if (t != null) {
                v = mapper.apply(t);
                NullChecks.requireNonNull(v, "The mapper function returned a null value.");
            } else {
                v = null;
            }
            return v;
        }
    }
}

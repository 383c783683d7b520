/*
 * Shifts each upstream signal later in time. subscribeActual wraps the downstream, creates one
 * scheduler worker per subscription and subscribes a DelayObserver to the source. DelayObserver
 * turns every onNext and onComplete into a task scheduled on that worker after the delay, and
 * turns onError into a task that is delayed only when delayError is set. The terminal tasks
 * dispose the worker, and dispose releases both the upstream and the worker.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ObservableDelay<T> extends AbstractObservableWithUpstream<T, T> {

    public final long delay;
    public final TimeUnit unit;
    public final Scheduler scheduler;
    public final boolean delayError;

    public ObservableDelay(TaskExecutor source, long delay, TimeUnit unit, Scheduler scheduler, boolean delayError) {
        super(source);
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(Observer3<? super T> t) {
        Observer3<T> observer;
        // Without delayError the error is scheduled at once while earlier values may still be
        // pending, so the downstream is wrapped in SerializedObserver to keep its calls
        // serialized.
        if (delayError) {
            observer = (Observer3<T>)t;
        } else {
            observer = new SerializedObserver<T>(t);
        }

        Scheduler.Worker w = scheduler.createWorker();

        source.subscribe(new ObservableDelay.DelayObserver<T>(observer, delay, unit, w, delayError));
    }

    public static final class DelayObserver<T> implements Observer3<T>, Disposable {
        public final Observer3<? super T> downstream;
        public final long delay;
        public final TimeUnit unit;
        public final Scheduler.Worker worker;
        public final boolean delayError;

        public Disposable upstream;

        public DelayObserver(Observer3<? super T> actual, long delay, TimeUnit unit, Scheduler.Worker worker, boolean delayError) {
            this.downstream = actual;
            this.delay = delay;
            this.unit = unit;
            this.worker = worker;
            this.delayError = delayError;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            worker.dispose();
        }

        @Override
        public void onError(final Throwable t) {
            // With a delay of 2 s, a value emitted at 0 s arrives at 2 s; an error raised at 1 s
            // arrives at 1 s, or at 3 s when delayError is true.
            worker.schedule(new OnErrorTask(t), delayError ? delay : 0, unit);
        }

        @Override
        public void onComplete() {
            worker.schedule(new OnCompleteTask(), delay, unit);
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (ErrorCheck.validate(this.upstream, d)) {
                this.upstream = d;

                // The downstream receives this observer rather than the upstream disposable, so
                // disposing it also releases the worker.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(final T t) {
            worker.schedule(new OnNextTask(t), delay, unit);
        }

        /**
         * Calls onNext with the given value on the scheduler.
         */
        public final class OnNextTask implements Runnable {
            public final T t;

            public OnNextTask(T t) {
                this.t = t;
            }

            @Override
            public void run() {
                downstream.onNext(t);
            }
        }

        /**
         * Calls onError with the given value on the scheduler.
         */
        public final class OnErrorTask implements Runnable {
            public final Throwable t;

            public OnErrorTask(Throwable t) {
                this.t = t;
            }

            @Override
            public void run() {
                try {
                    downstream.onError(t);
                } finally {
                    // Disposing in finally releases the worker even when the downstream handler
                    // throws.
                    worker.dispose();
                }
            }
        }

        /**
         * Calls onComplete on the scheduler.
         */
        public final class OnCompleteTask implements Runnable {
            @Override
            public void run() {
                try {
                    downstream.onComplete();
                } finally {
                    worker.dispose();
                }
            }
        }

    }

}

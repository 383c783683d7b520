/*
 * Runs a Runnable over and over on an ExecutorService: each call() runs the task and then submits
 * this same object again, so it keeps looping until disposed. The first submission's future comes
 * in through setFuture and is kept in mainFuture. The future of each resubmission is published in
 * selfFuture. dispose() swaps both slots to the shared CANCELLED marker, so any future that
 * arrives afterwards is cancelled on sight. runner records the thread inside call(), so cancelling
 * interrupts only when it comes from another thread.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

public final class ExecutorTask implements Callable<Object>, Disposable {

    public final Runnable task;

    public final AtomicReference<Future<?>> mainFuture;

    public final AtomicReference<Future<?>> selfFuture;

    public final ExecutorService executor;

    /**
     * Set while call() runs and cleared on exit; each cancel passes true (interrupt) only when the
     * calling thread differs from this one.
     */
    public Thread runner;

    /**
     * Sentinel compared by identity; once a slot holds it the slot stays cancelled, because every
     * writer checks for it before its compare-and-set.
     */
    public static final FutureTask<Void> CANCELLED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);

    public ExecutorTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.mainFuture = new AtomicReference<>();
        this.selfFuture = new AtomicReference<>();
        this.executor = executor;
    }

    @Override
    public Object call() throws Exception {
        runner = Thread.currentThread();
        try {
            task.run();
            // resubmit this task and publish its future unless cancelled meanwhile
            Future<?> future = executor.submit(this);
            for (;;) {
                Future<?> f = selfFuture.get();
                if (f == CANCELLED) {
                    future.cancel(runner != Thread.currentThread());
                    break;
                }
                // The compare-and-set fails and the loop retries if dispose() changed the slot
                // between the read and the write.
                if (selfFuture.compareAndSet(f, future)) {
                    break;
                }
            }
            runner = null;
        } catch (Throwable ex) {
            runner = null;
            RxJavaPlugins.onError(ex);
        }
        return null;
    }

    /**
     * If dispose() already ran, the incoming future is cancelled immediately.
     */
    public void setFuture(Future<?> future) {
        for (;;) {
            Future<?> f = mainFuture.get();
            if (f == CANCELLED) {
                future.cancel(runner != Thread.currentThread());
                return;
            }
            if (mainFuture.compareAndSet(f, future)) {
                return;
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return mainFuture.get() == CANCELLED;
    }

    @Override
    public void dispose() {
        Future<?> f = mainFuture.getAndSet(CANCELLED);
        if (f != null && f != CANCELLED) {
            f.cancel(runner != Thread.currentThread());
        }
        f = selfFuture.getAndSet(CANCELLED);
        if (f != null && f != CANCELLED) {
            f.cancel(runner != Thread.currentThread());
        }
    }
}

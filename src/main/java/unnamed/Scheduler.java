package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {

    /** Clock drift, in nanoseconds, beyond which periodic tasks rebase their schedule. */
    public static final long DRIFT_TOLERANCE_NANOS = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));

    /**
     * Returns a {@link Worker} on which tasks are scheduled.
     * @return a Worker
     */
    public abstract Worker createWorker();

    /**
     * Returns the 'current time' of the Scheduler in the specified time unit.
     * @param unit the unit of time
     * @return the 'current time' of the Scheduler in the specified time unit
     */
    public long now(TimeUnit unit) {
        // Wall-clock milliseconds. The value has 1 ms resolution and jumps when the system clock
        // is changed, which periodic tasks handle through the drift tolerance.
        return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules the given task without delay on a new worker.
     */
    public Disposable scheduleDirect(Runnable run) {
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the given task after the given delay on a new worker.
     */
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // Each direct task gets its own worker, which the ScheduledRunnable disposes once the task
        // has run.
        final Worker w = createWorker();
        if (run == null) {
            throw new NullPointerException("run is null");
        }
        // The task doubles as the returned handle. Disposing it disposes its worker.
        ScheduledRunnable task = new ScheduledRunnable(run, w);
        w.scheduleDelayed(task, delay, unit);
        return task;
    }

    /**
     * Schedules the given task periodically on a new worker.
     */
    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        final Worker w = createWorker();
        if (run == null) {
            throw new NullPointerException("run is null");
        }
        CancellableRunnable periodicTask = new CancellableRunnable(run, w);
        Disposable d = w.schedulePeriodically(periodicTask, initialDelay, period, unit);
        // EmptyDisposable.INSTANCE means the worker did not take the task. It is returned
        // unchanged so callers can detect this.
        if (d == EmptyDisposable.INSTANCE) {
            return d;
        }
        return periodicTask;
    }



    /**
     * Checked before every run. disposed is volatile, so a dispose from another thread is seen by
     * the next repetition.
     */
    public static final class CancellableRunnable implements Disposable, Runnable {
        public final Runnable task;
        public final Worker worker;

        public volatile boolean disposed;

        public CancellableRunnable(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void run() {
            if (!disposed) {
                try {
                    task.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // After a non-fatal failure the worker is disposed, which ends further
                    // repetitions before the error is rethrown wrapped.
                    worker.dispose();
                    throw ExceptionHelper.wrapOrThrow(ex);
                }
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            worker.dispose();
        }
    }

    public static final class ScheduledRunnable implements Disposable, Runnable {

        public final Runnable task;
        public final Worker worker;

        public Thread runner;

        public ScheduledRunnable(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public void dispose() {
            // When disposed from its own thread, only shut down the executor of the worker
            if (runner == Thread.currentThread() && worker instanceof ExecutorWorker) {
                ExecutorWorker executorWorker = (ExecutorWorker) worker;
                // The flag check makes the executor shut down at most once.
                if (!executorWorker.disposed) {
                    executorWorker.disposed = true;
                    executorWorker.executor.shutdown();
                }
            } else {
                worker.dispose();
            }
        }

        @Override
        public void run() {
            // Recorded before the task runs, so a dispose from inside the task takes the
            // own-thread branch.
            runner = Thread.currentThread();
            try {
                task.run();
            } finally {
                // Runs in finally, even when the task throws. runner is cleared only afterwards,
                // so this call takes the own-thread branch.
                dispose();
                runner = null;
            }
        }

    }


    public static abstract class Worker implements Disposable {

        /**
         * Schedules the specified {@code run} task according to a given {@code delay}
         * and {@code period}, directly on this {@link Worker}.
         * <p>
         * The periodic scheduling will happen on the {@link #now(TimeUnit)} time base.
         *
         * @param run the Runnable instance
         * @param initialDelay the time to delay first execution
         * @param delay the regular period of the execution
         * @param unit the time unit of delay and period
         * @return the Disposable instance to cancel the periodic task
         */
        public Disposable schedulePeriodically(Runnable run, long initialDelay, long delay, TimeUnit unit) {
            final AtomicDisposable first = new AtomicDisposable();
            // Callers get mar. It starts out holding first, so a dispose before the first run
            // cancels the initial scheduling. Each later run replaces its content.
            final AtomicDisposable mar = new AtomicDisposable(first);

            long periodInNanoseconds = unit.toNanos(delay);
            long firstNowNanoseconds = now(TimeUnit.NANOSECONDS);
            // Example: now = 1,000 ns and initialDelay = 500 ns give a first start of 1,500 ns.
            long firstStartInNanoseconds = firstNowNanoseconds + unit.toNanos(initialDelay);

            Disposable d =
                    scheduleDelayed(new PeriodicTask(firstStartInNanoseconds, run, firstNowNanoseconds, mar, periodInNanoseconds), initialDelay, unit);
            // If the worker rejected the task, the PeriodicTask never runs and the rejection is
            // returned.
            if (d == EmptyDisposable.INSTANCE) {
                return d;
            }
            ErrorCheck.replace(first, d);

            return mar;
        }

        /**
         * Schedules a Runnable for execution at some point in the future specified by a time delay relative
         * to the current time.
         * @param run the Runnable to schedule
         * @param delay the time delay to wait before executing run
         * @param unit the time unit the delay represents
         * @return a Disposable to be able to cancel the action
         */
        public abstract Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit);

        /**
         * Schedules a Runnable for execution without any time delay.
         * <p>
         * The default implementation delegates to {@link #scheduleDelayed(Runnable, long, TimeUnit)}.
         * @param run
         *            Action to execute.
         *
         * @return a Disposable to be able to cancel the action
         */
        public Disposable scheduleNow(Runnable run) {
            return scheduleDelayed(run, 0, TimeUnit.NANOSECONDS);
        }

        /**
         * Returns the 'current time' of the Worker in the specified time unit.
         * @param unit the output time unit
         * @return the time value representing the current time of the specified unit
         */
        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * A task that takes care of correcting the start time, rescheduling itself and setting up the
         * external cancellation check and replacement.
         */
        public final class PeriodicTask implements Runnable {
            public final Runnable task;
            public final AtomicDisposable handle;
            public final long period;

            /**
             * lastRunTime is the clock reading at the previous run, initially the scheduling time.
             * nextBaseTime is the time the series counts from.
             */
            public long lastRunTime;
            public long nextBaseTime;

            public long executionCount;

            public PeriodicTask(long startInNanoseconds, Runnable task, long nowNanoseconds, AtomicDisposable handle, long periodInNanoseconds) {
                this.task = task;
                this.handle = handle;
                this.period = periodInNanoseconds;
                this.lastRunTime = nowNanoseconds;
                this.nextBaseTime = startInNanoseconds;
            }

            @Override
            public void run() {
                task.run();

                // A dispose during the run, including one by the task itself, stops rescheduling.
                if (ErrorCheck.isDisposed(handle.get())) {
                    return;
                }

                long nextTick;
                TimeUnit unit = TimeUnit.NANOSECONDS;

                long nowNanoseconds = now(unit);

                // If the clock moved in a direction quite a bit, rebase the repetition period
                if (nowNanoseconds + DRIFT_TOLERANCE_NANOS < lastRunTime
                        || nowNanoseconds >= lastRunTime + period + DRIFT_TOLERANCE_NANOS) {
                    nextTick = nowNanoseconds + period;
                    /*
                     * Shift the start point back by the drift as if the whole thing
                     * started count periods ago.
                     */
                    nextBaseTime = nextTick - (period * (++executionCount));
                } else {
                    // Ticks are base + n*period, so late runs do not push later ticks back.
                    // Example: base 1,500 and period 1,000 give 2,500, then 3,500.
                    nextTick = nextBaseTime + (++executionCount) * period;
                }
                lastRunTime = nowNanoseconds;

                // Schedule the next execution.
                ErrorCheck.replace(handle, scheduleDelayed(this, nextTick - nowNanoseconds, unit));
            }
        }
    }


}

/*
 * Callback for the time-sync pipeline of a TimeSourceManager, acting as a consumer or a mapper
 * depending on the mode given at construction. accept in mode 0 emits WorkScheduled; in any other
 * mode it sets up the manager's scheduler and emits a start event, then either a ready event or a
 * failure. apply in mode 2 turns the raw result stream into result events followed by pending
 * work, and in mode 3 pairs completions with retry ticks from the configured strategy. In any
 * other mode, apply maps a success flag and the latest sample to a sync event. Every mode works on
 * the manager's shared events, sources, config and scheduler.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class TimeSourceManagerCallback implements ThrowingConsumer, Function {
    public final int mode;
    public final TimeSourceManager manager;

    public TimeSourceManagerCallback(TimeSourceManager timeSourceManager, int i) {
        this.mode = i;
        this.manager = timeSourceManager;
    }

    @Override
    public void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                TimeSourceManager manager = this.manager;
                manager.events.emit(new TimeSyncEvent.WorkScheduled());
                return;
            }
            default: {
                TimeSourceManager manager = this.manager;
                manager.events.emit(new TimeSyncEvent.SchedulerSetupStarted());
                // A failing setUp is caught, reported as a Failure event and not thrown.
                try {
                    ((SchedulerSetup) manager.scheduler).setUp();
                    manager.events.emit(new TimeSyncEvent.SchedulerReady());
                } catch (Exception e) {
                    manager.events.emit(new TimeSyncEvent.Failure(e, "Error while setting up scheduler."));
                }
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 2: {
                TimeSourceManager manager = this.manager;
                Flowable flow = (Flowable) obj;
                // Two results per source form one buffer; example: 3 sources give buffers of 6
                // items. With no sources the count is 0, and verifyPositive throws
                // IllegalArgumentException.
                int count = manager.sources.size() * 2;
                ArrayListSupplier supplier = ArrayListSupplier.INSTANCE;
                ObjectHelper.verifyPositive(count, "count");
                ObjectHelper.verifyPositive(count, "skip");
                FlowableBuffer buffered = new FlowableBuffer<>(flow, count, count, supplier);
                LimitedFlowable firstBuffer = new LimitedFlowable<>(buffered, 1L);
                FlowableMap hasSuccess = new FlowableMap<>(firstBuffer, TimeSourceResults.hasSuccessMapper);
                // Mode 4 falls to the default branch of apply, which turns the success flag into a
                // sync event.
                TimeSourceManagerCallback toEvent = new TimeSourceManagerCallback(manager, 4);
                FlowableMap events = new FlowableMap<>(hasSuccess, toEvent);
                TimeSourceManagerSupplier pendingSupplier = new TimeSourceManagerSupplier(manager);
                Flowable pending = new CallableFlowable<>(pendingSupplier);
                AmountFormatter flattenMapper = AmountFormatter.flattenMapper;
                int bufferSize = Flowable.BUFFER_SIZE;
                Flowable flattened = pending.flatMap(flattenMapper, false, bufferSize, bufferSize);
                Publisher[] sources = {flow, events};
                // The input and the resulting events are merged, then followed by the flattened pending work
                return Flowable.concatArray(new FlowableFromArray<>(sources).flatMap(Functions.IDENTITY, false, 2, bufferSize), flattened);
            }
            case 3: {
                TimeSourceManager manager = this.manager;
                Flowable completed = (Flowable) obj;
                RetryStrategy retryStrategy = manager.config.retryStrategy;
                Flowable retries;
                // Only the Immediate and Delayed strategies are handled; any other strategy type
                // throws NoWhenBranchMatchedException.
                if (retryStrategy instanceof RetryStrategy.Immediate) {
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    Scheduler scheduler = Schedulers.COMPUTATION;
                    if (unit == null) {
                        throw new NullPointerException("unit is null");
                    }
                    if (scheduler == null) {
                        throw new NullPointerException("scheduler is null");
                    }
                    retries = Flowable.zip(new FlowableInterval(Math.max(0L, 0L), Math.max(0L, 0L), unit, scheduler), Flowable.range(1, 0), AmountFormatter.tickCombiner);
                } else {
                    if (!(retryStrategy instanceof RetryStrategy.Delayed)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // Delayed emits attempt numbers 1 to retryCount, each mapped through the delay
                    // function and concatenated with a prefetch of 2. A scalar source has its
                    // single value mapped directly, and a null value gives an empty flow.
                    Flowable attempts = Flowable.range(1, ((RetryStrategy.Delayed) retryStrategy).retryCount);
                    RetryDelayFunction delayFunction = new RetryDelayFunction(retryStrategy);
                    ForwardingFunction mapper = new ForwardingFunction(delayFunction, 1);
                    ObjectHelper.verifyPositive(2, "prefetch");
                    if (attempts instanceof ScalarCallable) {
                        Object value = ((ScalarCallable) attempts).call();
                        retries = value == null ? FlowableEmpty.INSTANCE : new FlowableScalarXMap.ScalarXMapFlowable<>(value, mapper);
                    } else {
                        retries = new FlowableConcatMap<>(attempts, mapper, 2, 1);
                    }
                }
                // zip pairs each completion with one retry item and ends when either side ends, so
                // retryCount 3 allows at most three pairs.
                Flowable zipped = Flowable.zip(completed, retries, new TimeSourceManagerCombiner(manager, 4));
                AmountFormatter completionMapper = AmountFormatter.completionMapper;
                return new TransformedFlowable<>(zipped, completionMapper);
            }
            default: {
                TimeSourceManager manager = this.manager;
                Boolean hasSuccess = (Boolean) obj;
                TimeSample sample = manager.latestSample();
                // A missing sample gives SyncFailed even when the flag reports success.
                return hasSuccess.booleanValue() && sample != null ? new TimeSyncEvent.SyncSucceeded(sample) : new TimeSyncEvent.SyncFailed();
            }
        }
    }
}

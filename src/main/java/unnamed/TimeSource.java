/*
 * Provides a scheduler configuration and an observable stream of clock values.
 */
package unnamed;

public interface TimeSource {
    SchedulerConfig getSchedulerConfig();

    AbstractObservable<Long> getClockFlow();
}

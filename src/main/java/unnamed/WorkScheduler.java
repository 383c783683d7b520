package unnamed;

/**
 * Schedules the periodic time resync.
 */
public interface WorkScheduler {
    void schedule();
}

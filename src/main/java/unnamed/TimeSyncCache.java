package unnamed;

/**
 * Holds the latest successful time sync of this process.
 */
public final class TimeSyncCache {
    private volatile TimeSyncResult latestResult;

    /** True once a sync has succeeded. */
    public boolean hasSyncedTime() {
        return latestResult != null;
    }

    /** The latest successful sync, or null before the first one. */
    public TimeSyncResult getLatestResult() {
        return latestResult;
    }

    public void put(TimeSyncResult result) {
        latestResult = result;
    }
}

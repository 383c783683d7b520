package unnamed;

/**
 * Run-time state of the app that is not saved.
 */
public class AppState {
    private static final AppState instance = new AppState();
    private final SyncState syncState = new SyncState();

    public static AppState getInstance() {
        return instance;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    /** Timing of the requests sent to the server by the sync tasks. */
    public static class SyncState {
        private volatile long lastRequestTime;

        /** TrustedTime millis of the last request, 0 before the first one. */
        public long getLastRequestTime() {
            return lastRequestTime;
        }

        public void setLastRequestTime(long lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
        }
    }
}

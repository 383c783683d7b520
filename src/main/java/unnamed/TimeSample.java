package unnamed;

/**
 * One reading of the time server: the server time and the device's elapsedRealtime taken at the
 * same moment. Adding the elapsed time since then to timeAtSync gives the current trusted time.
 */
public final class TimeSample {
    /** SystemClock.elapsedRealtime() when the server answered, in ms. */
    public final long elapsedRealtimeAtSync;
    /** The server's time at that moment, in ms since 1970 UTC. */
    public final long timeAtSync;

    public TimeSample(long elapsedRealtimeAtSync, long timeAtSync) {
        this.elapsedRealtimeAtSync = elapsedRealtimeAtSync;
        this.timeAtSync = timeAtSync;
    }

    @Override
    public String toString() {
        return "TimeSample(elapsedRealtimeAtSync=" + elapsedRealtimeAtSync + ", timeAtSync=" + timeAtSync + ")";
    }
}

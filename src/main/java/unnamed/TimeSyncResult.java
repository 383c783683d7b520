package unnamed;

/**
 * A successful time sync: the sample it produced, the server that answered and the network round
 * trip of the request.
 */
public final class TimeSyncResult {
    public final TimeSample sample;
    /** "host:port" of the time server. */
    public final String server;
    public final long roundTripMillis;

    public TimeSyncResult(TimeSample sample, String server, long roundTripMillis) {
        this.sample = sample;
        this.server = server;
        this.roundTripMillis = roundTripMillis;
    }

    @Override
    public String toString() {
        return "TimeSyncResult(server=" + server + ", roundTripMillis=" + roundTripMillis + ", sample=" + sample + ")";
    }
}

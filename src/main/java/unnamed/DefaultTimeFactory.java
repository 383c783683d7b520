package unnamed;

/**
 * The default settings of the time syncs.
 */
public final class DefaultTimeFactory {
    /** How long one SNTP request waits for the answer. */
    public final int timeoutMillis = 10000;
    /** While no sync has succeeded yet, a failed sync is tried again after this delay. */
    public final long retryDelayMillis = 60000L;
}

package unnamed;

/**
 * Intent actions of the app's broadcasts.
 */
public final class LicenseAction {

    private static final String PREFIX = "com.ixlara.ecat.intent.action.";

    /**
     * The action of every local app event (the event code is in the {@link LicenseEvent} extra).
     * KioskService also broadcasts it, globally, when it stops so the boot receiver restarts it.
     */
    public static final String ACTION = PREFIX + "EVENT";

    /**
     * Asks ScreenMonitorService for its screen statistics; the service answers with a local
     * broadcast of the same action carrying a ScreenMonitorService.ScreenStats.
     */
    public static final String SCREEN_STATS_REQUEST = PREFIX + "SCREEN_STATS_REQUEST";

    /** Tells ScreenMonitorService to restart its screen statistics from now. */
    public static final String SCREEN_STATS_RESET = PREFIX + "SCREEN_STATS_RESET";

    private LicenseAction() {
    }
}

package unnamed;

/**
 * Tells whether this installation runs as the business's server. The manager app is always a
 * client of the server, so role changes need an authorization and every pending entity counts.
 */
public class ServerModeChecker {
    public static final boolean SERVER_MODE = false;

    public static boolean isServerMode() {
        return SERVER_MODE;
    }
}

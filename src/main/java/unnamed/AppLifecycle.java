package unnamed;

/**
 * Holds the activity tracker; ApplicationSetup.install registers it with the application.
 */
public class AppLifecycle {
    public static final ForegroundTracker tracker = new ForegroundTracker();
}

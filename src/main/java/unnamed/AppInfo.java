package unnamed;

/**
 * Information about the running app (AppContext.appInfo).
 */
public interface AppInfo extends AppConfig {
    /** True while at least one activity of the app is started. */
    boolean isInForeground();

    /** True when the user has switched on the hidden debug mode (setting DEBUG_MODE). */
    boolean isDebugMode();

    /** True when test ad units must be used: a debuggable build or the debug mode. */
    boolean isTestMode();

    /** True for a release (not debuggable) build. */
    boolean isProductionBuild();

    String getAppName();

    /** Name of the product shown in licence messages. */
    String getProductName();

    /** Name of the folder, under the shared pictures folder, that holds the app's images. */
    String getStorageRoot();

    /** Reads the cached values (debug flags, names) again. */
    void refresh();
}

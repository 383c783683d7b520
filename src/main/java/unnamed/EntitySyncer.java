package unnamed;

import com.ixlara.md.core.MDApplication;

/**
 * Connects the app-specific parts (configuration, router, sync services) at start and tells
 * which synchronized features this app version has.
 */
public class EntitySyncer {
    public static EntitySyncer instance;

    public final AppContextImpl config;
    public final ActivityRouter router;
    public final SyncServices syncServices;

    public EntitySyncer(AppContextImpl config, ActivityRouter router, SyncServices syncServices) {
        this.config = config;
        this.router = router;
        this.syncServices = syncServices;
    }

    /**
     * Called once from the application's onCreate, after ApplicationSetup.install. Sets the
     * router (ResourceUtils.appConfig), sets up the crash reports and starts the sync services.
     */
    public static synchronized void initialize(MDApplication app, AppContextImpl config, ActivityRouter router, SyncServices syncServices) {
        instance = new EntitySyncer(config, router, syncServices);
        ResourceUtils.init(app, config, router);
        syncServices.start(app);
    }

    /** Null until initialize has run. */
    public static EntitySyncer getInstance() {
        return instance;
    }

    /** Entities can be shown to guests (the GUEST role exists in this app version). */
    public boolean isGuestEnabled() {
        return config.isRestoMenuOrManager();
    }

    /** Entities can be shown to anonymous users (same app versions as guests). */
    public boolean isAnonymousEnabled() {
        return config.isRestoMenuOrManager();
    }

    /** Entities are synchronized with the server in this app version. */
    public boolean isSyncEnabled() {
        return config.isRestoMenuOrManager();
    }
}

package unnamed;

import android.app.Application;

/**
 * Background services the synchronization needs. The trusted time must be synced before
 * EntitySynchronizer and ServerApi may talk to the server.
 */
public class SyncServices {
    public static SyncServices instance;

    public static synchronized SyncServices getInstance() {
        if (instance == null) {
            instance = new SyncServices();
        }
        return instance;
    }

    /** Starts syncing the trusted time (SNTP, then periodic updates). */
    public void start(Application app) {
        TrustedTime.initialize(app);
    }
}

package unnamed;

import java.util.concurrent.Callable;

/**
 * Resets the session selection and triggers a sync while online.
 */
public class ResetStatsCallable implements Callable<Object> {

    public ResetStatsCallable(NetworkState networkState) {
    }

    @Override
    public Object call() throws Exception {
        EntitySynchronizer synchronizer = EntitySynchronizer.instance;
        // Holding syncLock keeps the session reset and the sync from interleaving with other code
        // that locks it.
        synchronized (EntitySynchronizer.syncLock) {
            // While offline nothing changes. Online, the selected business, menu and order are
            // dropped, the session manager is cleared, then a sync starts.
            if (NetworkState.isOnline()) {
                SessionManager.getInstance().getDevice().setBusinessGuid(null);
                SessionManager.getInstance().getDevice().setMenuGuid(null);
                SessionManager.getInstance().getDevice().setOrderGuid(null);

                SessionManager.getInstance().clear();

                EntitySynchronizer.getInstance().sync(false, false, false);
            }
        }

        return null;
    }
}

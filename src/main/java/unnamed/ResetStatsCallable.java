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
            // While offline nothing changes. Online, the server URL is taken from the current
            // network state, the ids are set to -1, the session manager is cleared, then a sync
            // starts.
            if (NetworkState.isOnline()) {
                SessionManager.getInstance().getSession().setServerUrl(NetworkState.getCurrent().getServer().getUrl());
                SessionManager.getInstance().getSession().setBusinessId(-1L);
                SessionManager.getInstance().getSession().setMenuId(-1L);
                SessionManager.getInstance().getSession().setOrderId(-1L);
                SessionManager.getInstance().getSession().setItemId(-1L);
                SessionManager.getInstance().getSession().setTableId(-1L);

                SessionManager.getInstance().clear();

                EntitySynchronizer.getInstance().sync(false, false, false);
            }
        }

        return null;
    }
}

package unnamed;

import java.util.concurrent.Callable;

/**
 * Signs out after synchronizing the pending changes first; the session is cleared.
 */
public class SyncAndLogoutTask implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        NetworkState.getInstance().logout(true, true);
        return null;
    }
}

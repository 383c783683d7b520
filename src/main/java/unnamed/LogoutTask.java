package unnamed;

import java.util.concurrent.Callable;

/**
 * Signs out without synchronizing the pending changes; the session is cleared.
 */
public class LogoutTask implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        NetworkState.getInstance().logout(false, true);
        return null;
    }
}

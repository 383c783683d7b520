package unnamed;

import java.util.concurrent.Callable;

/**
 * Signs in keeping the local data, which is then merged with the account's data.
 */
public class KeepAndMergeCallable implements Callable<Integer> {

    public final String username;
    public final String password;

    public KeepAndMergeCallable(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Integer call() throws Exception {
        NetworkState.getInstance().signIn(true, username, password);
        return null;
    }
}

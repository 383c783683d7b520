package unnamed;

import java.util.concurrent.Callable;

/**
 * Switching users with pending changes, answered "no": signs the current user out without
 * synchronizing and then signs in with the new credentials.
 */
public class LogoutCallable implements Callable<Integer> {

    public final String username;
    public final String password;

    public LogoutCallable(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Integer call() throws Exception {
        LogoutThenSignIn.run(false, username, password);
        return null;
    }
}

package unnamed;

import java.util.concurrent.Callable;

/**
 * Switching users with pending changes, answered "yes": synchronizes the changes, signs the
 * current user out and then signs in with the new credentials.
 */
public class DisconnectCallable implements Callable<Integer> {

    public final String username;
    public final String password;

    public DisconnectCallable(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Integer call() throws Exception {
        LogoutThenSignIn.run(true, username, password);
        return null;
    }
}

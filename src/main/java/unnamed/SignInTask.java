package unnamed;

import com.ixlara.ecat.core.data.domainentities.User;

import java.util.concurrent.Callable;

/**
 * Checks a password by signing in with it again, synchronously (run it off the main thread, e.g.
 * from AppDialogs.DialogTask). On success the current user and the JWT are replaced by the
 * server's answer and saved; on failure onFailed runs and the error is thrown on.
 */
public class SignInTask implements Callable<Integer> {

    public final String username;
    public final String password;
    public final Callable<?> onFailed;

    public SignInTask(String username, String password, Callable<?> onFailed) {
        this.username = username;
        this.password = password;
        this.onFailed = onFailed;
    }

    @Override
    public Integer call() throws Exception {
        try {
            ServerApi.AuthenticatedState state = ServerApi.login(username, password);
            User user = state.user.toEntity();
            user.setUsername(username);
            user.setPassword(password);
            NetworkState networkState = NetworkState.getInstance();
            synchronized (networkState) {
                networkState.setCurrentUser(user);
                networkState.setJwt(state.jwt);
            }
            networkState.save();
            return null;
        } catch (Exception e) {
            if (onFailed != null) {
                onFailed.call();
            }
            throw e;
        }
    }
}

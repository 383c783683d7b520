package unnamed;

import java.util.concurrent.Callable;

/**
 * Signs the current user out (optionally synchronizing first) and, once that is done, signs in
 * with other credentials without keeping the local data. Both steps run on NetworkState's
 * queues: the sign-in is queued behind the log-out on the account queue.
 */
class LogoutThenSignIn {

    private LogoutThenSignIn() {
    }

    static void run(boolean syncFirst, final String username, final String password) {
        final NetworkState networkState = NetworkState.getInstance();
        networkState.logout(syncFirst, true);
        networkState.accountQueue.submit(new Callable<Object>() {
            @Override
            public Object call() {
                networkState.signIn(false, username, password);
                return null;
            }
        });
    }
}

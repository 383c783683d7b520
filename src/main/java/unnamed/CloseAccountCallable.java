package unnamed;

import android.app.Activity;

import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * Closes the signed-in user's account: behind a progress dialog the server is asked to remove
 * the user (message type 3); on success the user is kept locally as CLOSED, the JWT is dropped
 * and the screen closes. A server error is shown and nothing changes locally but the saved user.
 */
public class CloseAccountCallable implements Callable<Integer> {

    public final Activity activity;

    public CloseAccountCallable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        User current = NetworkState.getInstance().getCurrentUser();
        if (current == null) {
            return null;
        }
        final User user = (User) current.clone();

        Callable<Integer> closeAccount = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                user.setStatus(User.UserStatusEnum.CLOSED);
                ServerApi.removeUser(user);
                user.setPassword(null);
                NetworkState networkState = NetworkState.getInstance();
                synchronized (networkState) {
                    networkState.setCurrentUser(user);
                    networkState.setJwt(null);
                }
                networkState.save();
                return null;
            }
        };
        Callable<Integer> onClosed = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                activity.finish();
                return null;
            }
        };
        new AppDialogs.DialogTask(activity, R.string.working, R.string.account_closed,
                closeAccount, onClosed).execute();
        return null;
    }
}

package unnamed;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Runs screen-opening actions that need a signed-in account.
 */
public final class ActivityNavigator {

    private static final String TAG = "ActivityNavigator";

    private ActivityNavigator() {
    }

    /**
     * Runs onReady when there is an active account. Otherwise the user is asked to sign in
     * (AccountDialogs.ensureActiveAccount) and onRefused runs. Either callable may be null; their
     * exceptions are logged.
     */
    public static void runWithChecks(Activity activity, Callable<?> onReady, Callable<?> onRefused) {
        Callable<?> next = AccountDialogs.ensureActiveAccount(activity) ? onReady : onRefused;
        if (next != null) {
            try {
                next.call();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }
}

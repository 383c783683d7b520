package unnamed;

import android.app.Activity;

/**
 * Opens the sign-in screen when the device has no user yet (posted from a screen's onResume).
 */
public class SignInRunnable implements Runnable {

    public final Activity activity;

    public SignInRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            AccountDialogs.openAccountSignIn(activity, null);
        }
    }
}

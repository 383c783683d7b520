/*
 * A Callable that, when called, starts AccountRegistrationActivity from the activity it was given.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.ixlara.ecat.commonui.activity.AccountRegistrationActivity;

import java.util.concurrent.Callable;

/**
 * Opens the new account registration screen.
 */
public class RegistrationCallable implements Callable<Integer> {

    public final Activity activity;

    public RegistrationCallable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        activity.startActivity(new Intent(activity, AccountRegistrationActivity.class));
        // The result is always null, so a caller must not unbox it to an int.
        return null;
    }
}

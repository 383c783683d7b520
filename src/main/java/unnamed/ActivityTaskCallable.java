/*
 * Wraps an Activity in a Callable whose call shows LicenseDialogs for that activity and returns
 * null.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Callable;

public class ActivityTaskCallable implements Callable {

    public final Activity activity;

    public ActivityTaskCallable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        LicenseDialogs.show(activity);
        return null;
    }
}

package unnamed;

import android.app.Activity;

/**
 * Navigation that leaves the current screen for the app's home.
 */
public interface DefaultAppConfig {
    /** Brings the main screen back to the front of the given activity's task. */
    void route(Activity activity);
}

package unnamed;

import android.app.Activity;

/**
 * Window animations between screens.
 */
public final class ScreenTransitions {

    private ScreenTransitions() {
    }

    /** Fades the screen just started in over the calling one. */
    public static void applyEnterTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}

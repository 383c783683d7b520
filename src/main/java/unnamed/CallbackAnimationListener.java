/*
 * Listens to a view animation and calls the callback when it ends, unless the fragment has been
 * detached.
 */
package unnamed;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

/**
 * Runs a callback when a view animation ends, as long as the fragment is still added.
 */
public class CallbackAnimationListener implements Animation.AnimationListener {

    public final Fragment fragment;
    public final Callable<?> callback;

    public CallbackAnimationListener(Fragment fragment, Callable<?> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null fragment skips this check, so the callback always runs.
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        // onAnimationEnd cannot throw a checked exception, so a failing callback is logged
        // instead.
        try {
            callback.call();
        } catch (Exception e) {
            Logger.error("CallbackAnimationListener", e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Adapts an animator start event to a callback. Only onAnimationStart is overridden, so other
 * animator events do nothing here, and request is stored but not read.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Runs a callback when the request's animation starts.
 */
public class StartListener extends AnimatorListenerAdapter {

    public final AnimationPlayer.Request request;
    public final YoYo.AnimatorCallback callback;

    public StartListener(AnimationPlayer.Request request, YoYo.AnimatorCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The started Animator is handed on unchanged.
        callback.call(animation);
    }
}

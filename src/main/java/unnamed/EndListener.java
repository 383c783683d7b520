/*
 * Adapter that forwards only the end event to a YoYo callback; the request is stored with it but
 * not read here.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Runs a callback when the request's animation ends (also after a cancel).
 */
public class EndListener extends AnimatorListenerAdapter {

    public final AnimationPlayer.Request request;
    public final YoYo.AnimatorCallback callback;

    public EndListener(AnimationPlayer.Request request, YoYo.AnimatorCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The callback receives the animator that ended.
        callback.call(animation);
    }
}

package unnamed;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one {@link AnimationType} on a view: create a request, set its duration and listeners,
 * then play it.
 */
public final class AnimationPlayer {

    private AnimationPlayer() {
    }

    public static Request create(AnimationType type) {
        return new Request(type);
    }

    public static class Request {
        public final AnimationType type;
        public long duration = BaseViewAnimator.DURATION;
        public final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();

        public Request(AnimationType type) {
            this.type = type;
        }

        /**
         * Starts the animation on the view and returns its animator, which can be cancelled.
         */
        public BaseViewAnimator play(View view) {
            BaseViewAnimator animator = type.createAnimator();
            animator.setTarget(view);
            animator.setDuration(duration);
            for (Animator.AnimatorListener listener : listeners) {
                animator.addAnimatorListener(listener);
            }
            animator.animate();
            return animator;
        }
    }
}

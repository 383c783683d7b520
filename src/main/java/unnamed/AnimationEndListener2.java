/*
 * Handles the end of the owner's animation: it calls AnimatedView.updateState on the owner with
 * both flags false, then passes the owner to each listener's onAnimationEnd.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.List;

public class AnimationEndListener2 extends AnimatorListenerAdapter {
    public final AnimatedView owner;

    public AnimationEndListener2(AnimatedView animatedView) {
        this.owner = animatedView;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        AnimatedView.updateState(this.owner, false, false);
        AnimatedView animatedView = this.owner;
        List<AnimationListener> list = animatedView.listeners;
        // Listeners are skipped when the list is null or the owner is marked cancelled.
        if (list != null && !animatedView.cancelled) {
            for (AnimationListener animationListener : list) {
                animationListener.onAnimationEnd(animatedView);
            }
        }
    }
}

/*
 * Slides the target in from the right, starting offset by its measured plus laid-out width, then
 * swings left and right with shrinking overshoot (-30, 60, -10, 30, -5, 10) before resting at 0.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class ElasticSlideInAnimator extends BaseViewAnimator {
    public ElasticSlideInAnimator() {
    }

    @Override
    public void prepare(View target) {
        // The four alpha keyframes 0, 1, 1, 1 are spread evenly, so the view is fully opaque one
        // third into the shared duration.
        this.getAnimatorAgent().playTogether(new Animator[]{ObjectAnimator.ofFloat(target, "translationX", new float[]{(float)(target.getMeasuredWidth() + target.getWidth()), -30.0F, 60.0F, -10.0F, 30.0F, -5.0F, 10.0F, 0.0F}), ObjectAnimator.ofFloat(target, "alpha", new float[]{0.0F, 1.0F, 1.0F, 1.0F})});
    }

}

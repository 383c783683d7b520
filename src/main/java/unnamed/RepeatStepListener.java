/*
 * Advances the owner's colorIndex by 4 on each animation repeat, wrapping by the spec's colour
 * count: index 6 with 8 colours becomes 2.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class RepeatStepListener extends AnimatorListenerAdapter {
    public final AnimatorOwner owner;

    public RepeatStepListener(AnimatorOwner o) {
        this.owner = o;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        AnimatorOwner o = this.owner;
        o.colorIndex = (o.colorIndex + 4) % o.spec.colors.length;
    }
}

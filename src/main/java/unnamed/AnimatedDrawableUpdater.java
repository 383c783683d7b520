/*
 * Each tick updates the ring's color first, then applies the frame with its last flag false, and
 * only then calls invalidateSelf, so the redraw shows both changes.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Updates a {@link s9.Ring} of the drawable on every animation frame.
 */
public class AnimatedDrawableUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final s9 drawable;
    public final s9.Ring layer;

    public AnimatedDrawableUpdater(s9 drawable, s9.Ring layer) {
        this.drawable = drawable;
        this.layer = layer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator an) {
        // The cast needs a float-valued animator, such as one from ValueAnimator.ofFloat; any
        // other value type throws ClassCastException.
        float progress = (float) an.getAnimatedValue();

        drawable.updateColor(progress, layer);
        drawable.applyAnimationFrame(progress, layer,false);
        drawable.invalidateSelf();
    }
}

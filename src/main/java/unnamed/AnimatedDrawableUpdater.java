package unnamed;

import android.animation.ValueAnimator;

/**
 * Updates a {@link CircularProgressDrawable.Ring} of the drawable on every animation frame.
 */
public class AnimatedDrawableUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final CircularProgressDrawable drawable;
    public final CircularProgressDrawable.Ring layer;

    public AnimatedDrawableUpdater(CircularProgressDrawable drawable, CircularProgressDrawable.Ring layer) {
        this.drawable = drawable;
        this.layer = layer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator an) {
        // Both the color and the transformation are applied to this one ring. The drawable is
        // invalidated last, so the redraw uses both updates.
        float progress = (float) an.getAnimatedValue();

        drawable.updateRingColor(progress, layer);
        drawable.applyTransformation(progress, layer,false);
        drawable.invalidateSelf();
    }
}

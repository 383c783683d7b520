/*
 * Animator listener that hands each frame's animated value to setInterpolation on the
 * ShapeDrawable2 read from behavior.i. Frames where that field is null are skipped.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetSlideListener implements ValueAnimator.AnimatorUpdateListener
{
    public final BottomSheetBehavior behavior;
    
    public BottomSheetSlideListener(final BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The cast requires the animator to produce Float values.
        final float floatValue = (Float)valueAnimator.getAnimatedValue();
        final ShapeDrawable2 shapeDrawable = this.behavior.i;
        if (shapeDrawable != null) {
            shapeDrawable.setInterpolation(floatValue);
        }
    }
}

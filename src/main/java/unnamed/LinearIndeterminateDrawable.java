/*
 * Drives an indeterminate linear progress animation by setting animationFraction through the
 * ANIMATION_FRACTION property on every frame. The property setter recomputes six segment
 * endpoints, may shift the segment colors, and invalidates the drawable. startAnimator builds an
 * infinite 333 ms animator only once. Every start first calls resetIndicator, which fills all
 * segment colors with one blended starting color and arms a single color shift.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.util.Property;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

public final class LinearIndeterminateDrawable extends IndeterminateAnimator {
    public ProgressInterpolator2 interpolator;
    public ObjectAnimator animator;
    public final IndicatorSpec spec;

    /**
     * The setter is the per-frame hook. Endpoints 0 and 5 stay pinned at 0 and 1. Pairs 1–2 and
     * 3–4 are interpolated from the same fraction, the second pair with a fixed offset added, so
     * the two pairs move out of step.
     */
    public static final Property<LinearIndeterminateDrawable, Float> ANIMATION_FRACTION =
            new Property<LinearIndeterminateDrawable, Float>(Float.class, "animationFraction") {
                @Override
                public Float get(LinearIndeterminateDrawable object) {
                    return object.animationFraction;
                }

                @Override
                public void set(LinearIndeterminateDrawable object, Float value) {
                    object.animationFraction = value;
                    // Maps the 0..1 fraction onto the 333 ms cycle, truncating; for example 0.5
                    // gives 166.5 and then 166.
                    int playTime = (int) (object.animationFraction * 333.0F);
                    float[] positions = (float[]) object.segmentPositions;
                    positions[0] = 0.0F;
                    float fraction = object.getFraction(playTime, 0, 667);
                    positions[1] = positions[2] = object.interpolator.getInterpolation(fraction);
                    positions[3] = positions[4] = object.interpolator.getInterpolation(fraction + 0.49925038F);
                    positions[5] = 1.0F;
                    // Shift the segment colors once the trailing segment has started moving
                    if (object.restartRequested && positions[3] < 1.0F) {
                        // Colors move one slot to the right and the oldest drops off. Slot 0 gets
                        // the spec color at segmentIndex blended with the drawable's color. The
                        // flag is cleared, so this happens at most once per reset.
                        int[] colors = (int[]) object.segmentColors;
                        colors[2] = colors[1];
                        colors[1] = colors[0];
                        colors[0] = ColorBlender.blend(object.spec.colors[object.segmentIndex], ((ProgressDrawable) object.drawable).color);
                        object.restartRequested = false;
                    }
                    ((ProgressDrawable) object.drawable).invalidateSelf();
                }
            };
    public float animationFraction;

    // Index into the spec colors used for the next segment color
    public int segmentIndex = 1;
    /**
     * Set by resetIndicator and cleared after the color shift in the property setter.
     */
    public boolean restartRequested;

    public LinearIndeterminateDrawable(LinearProgressIndicatorSpec spec) {
        super(3);
        this.spec = spec;
        this.interpolator = new ProgressInterpolator2();
    }

    @Override
    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Completion callbacks are ignored, so this animator never reports the end of a cycle.
     */
    @Override
    public void registerCompleteCallback(IndicatorAnimationCallback animationCallback) {
        // Unsupported
    }

    /**
     * Ignored; the infinite animator only stops through cancelAnimator.
     */
    @Override
    public void requestCancelAfterCycle() {
        // unsupported
    }

    @Override
    public void resetAnimation() {
        resetIndicator();
    }

    @Override
    public void invalidateSpec() {
    }

    @Override
    public void startAnimator() {
        if (animator == null) {
            // Built lazily and reused on later starts. A null interpolator makes ValueAnimator
            // interpolate linearly, so the fraction advances evenly across each 333 ms repeat.
            animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0f, 1f);
            animator.setDuration(333L);
            animator.setInterpolator(null);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.addListener(
                    new AnimatorEndListener2(this));
        }

        // Resetting before start makes the first frames use the starting color and arms one color
        // shift.
        resetIndicator();
        animator.start();
    }

    public void resetIndicator() {
        restartRequested = true;
        segmentIndex = 1;
        // Make sure the color resets to the very beginning color
        int accent = spec.colors[0];
        int background = ((ProgressDrawable) drawable).color;
        int blend = ColorBlender.blend(accent, background);
        Arrays.fill((int[]) segmentColors, blend);
    }
}

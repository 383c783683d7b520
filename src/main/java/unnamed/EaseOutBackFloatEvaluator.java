/*
 * Easing curve that starts fast and slows to rest at begin + change when time equals duration.
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class EaseOutBackFloatEvaluator extends BaseEasingMethod {
    public EaseOutBackFloatEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float time, float begin, float change, float duration) {
        // The bracket reduces to t³ + 1. Halfway through, t = -0.5 gives 0.875 of change.
        float t = time / duration - 1.0F;
        return ((t * 1.0F + 0.0F) * (t * t) + 1.0F) * change + begin;
    }
}

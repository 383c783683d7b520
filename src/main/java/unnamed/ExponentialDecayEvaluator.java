/*
 * Exponential easing: returns start + change * 2^(10 * (fraction / duration - 1)), rising from
 * about 1/1024 of change to all of it at fraction == duration (halfway gives 1/32).
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class ExponentialDecayEvaluator extends BaseEasingMethod {
    public ExponentialDecayEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float fraction, float start, float change, float duration) {
        float tmp = 0.0F;
        // At fraction 0 the formula would still add 2^-10 of change, so start is returned exactly
        // instead.
        if(fraction != tmp) {
            tmp = (float)Math.pow((double)(2f), (double)(10f * ((fraction / duration) - 1f)));
            return start + tmp * (change);
        }
        return start;
    }
}

package unnamed;

import com.daimajia.easing.BaseEasingMethod;

/** Quadratic easing in: returns c * (t / d)^2 + b. **/
public class QuadraticEaseIn extends BaseEasingMethod
{
    public QuadraticEaseIn(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // For example, t=1, d=2, c=4, b=0 gives 4 * 0.5 * 0.5 = 1. A d of 0 gives NaN or infinity,
        // not an exception.
        float Q = t / d;

        return c * Q * Q + b;
    }
}

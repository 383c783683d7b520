/*
 * Circular easing that speeds up over the first half of the duration and slows down over the
 * second.
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class CircularEaseInOut extends BaseEasingMethod{
    public CircularEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float time, float start, float change, float duration) {
        float t = time / (duration / 2);
        if (t < 1)
            return (-change / 2 * ((float) Math.sqrt(1 - t * t) - 1) + start);
        // Shifts t from 1..2 into -1..0, so the curve reaches start + change when t hits 2 and
        // joins the first half at start + change/2 when t is 1.
        t -= 2;
        return (change / 2 * ((float) Math.sqrt(1 - t * t) + 1) + start);
    }
}

package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class CosineEasing extends BaseEasingMethod {
    public CosineEasing(float duration) {
        super(duration);
    }

    /**
     * @param time     The current time of animation since its beginning in a time unit
     * @param start    Start value. The value when the time is zero
     * @param change   Change needed in the value. The value difference between the start and finish values
     * @param duration The total duration of the animation
     */
    @Override
    public Float calculate(float time, float start, float change, float duration) {
        // Eases in and out. With start 10, change 20, duration 4 and time 2, cos is 0, so the
        // result is 20.
        return (float) (-change / 2f * ((float) Math.cos((Math.PI * time) / duration) - 1f) + start);
    }
}

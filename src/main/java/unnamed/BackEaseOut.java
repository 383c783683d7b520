package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class BackEaseOut extends BaseEasingMethod {
    public BackEaseOut(float duration) {
        super(duration);
    }

    public float overshoot = 0f;

    @Override
    public Float calculate(float time, float begin, float end, float duration) {
        if ((time /= duration / 2) < 1) {
            overshoot = (float) (overshoot * 1.525);
            return end / 2 * (time * time * ((overshoot + 1) * time - overshoot)) + begin;
        }
        overshoot = (float) (overshoot * 1.525);
        return end / 2 * ((time -= 2) * time * ((overshoot + 1) * time + overshoot) + 2) + begin;
    }
}

/*
 * Maps elapsed time to an eased value that starts at begin and moves by end over duration. The
 * curve has back-style overshoot in both halves: it dips below begin early on and passes begin +
 * end before it settles.
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class BackEaseOut extends BaseEasingMethod {
    public BackEaseOut(float duration) {
        super(duration);
    }

    public float overshoot = 1.70158f;

    @Override
    public Float calculate(float time, float begin, float end, float duration) {
        // With the default overshoot, s = 1.70158 * 1.525 ≈ 2.5949.
        float s = (float) (overshoot * 1.525);
        // Rescales time so the first half runs 0..1 and the second half 1..2. At time = duration /
        // 2 the second branch gets time - 2 = -1, giving 1 * (-1) + 2 = 1, so the result is begin
        // + end / 2.
        if ((time /= duration / 2) < 1) {
            return end / 2 * (time * time * ((s + 1) * time - s)) + begin;
        }
        // At time = duration this becomes 0 + 2, so the result is begin + end exactly.
        return end / 2 * ((time -= 2) * time * ((s + 1) * time + s) + 2) + begin;
    }
}

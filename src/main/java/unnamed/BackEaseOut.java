package unnamed;

public class BackEaseOut extends BaseEasing {
    public float overshoot = 0f;

    @Override
    public Float ease(float time, float begin, float end, float duration) {
        if ((time /= duration / 2) < 1) {
            overshoot = (float) (overshoot * 1.525);
            return end / 2 * (time * time * ((overshoot + 1) * time - overshoot)) + begin;
        }
        overshoot = (float) (overshoot * 1.525);
        return end / 2 * ((time -= 2) * time * ((overshoot + 1) * time + overshoot) + 2) + begin;
    }
}

package unnamed;

public class ExponentialDecayEvaluator extends BaseEasing {

    @Override
    public Float evaluate(float fraction, float start, float change, float duration) {
        float tmp = 0.0F;
        // Fraction 0 returns start exactly, because the power term never reaches zero. Halfway
        // gives 2^-5, about 0.031 of change.
        if(fraction != tmp) {
            tmp = (float)Math.pow((double)(2f), (double)(10f * ((fraction / duration) - 1f)));
            return start + tmp * (change);
        }
        return start;
    }
}

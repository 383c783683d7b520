package unnamed;

import com.daimajia.easing.BaseEasingMethod;

/**
 * A circular easing {@link BaseEasingMethod}.
 */
public class CircularEaseOut extends BaseEasingMethod {
	public CircularEaseOut(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(float position, float start, float change, float duration) {
		// p=0 gives start, p=1 gives start+change, p=0.5 about start+0.866*change.
		float p = position / duration;
		return start + change * (float) Math.sqrt(1 - (p - 1) * (p - 1));
	}
}

/*
 * Computes a cubic ease-in: with t = elapsed / duration it returns start + change × t³, so t = 0.5
 * gives start + change / 8.
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class CubicEaseEvaluator extends BaseEasingMethod {
	public CubicEaseEvaluator(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(
		float interpolatedTime,
		float startValue,
		float totalChange,
		float totalDuration
	) {
		float t = interpolatedTime / totalDuration;
		return totalChange * t * t * t + startValue;
	}
}

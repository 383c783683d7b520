/*
 * Quadratic ease-in-out: the value accelerates from begin over the first half of duration and
 * decelerates to begin + change over the second.
 */
package unnamed;

import com.daimajia.easing.BaseEasingMethod;

public class QuadEaseInOut extends BaseEasingMethod {
	public QuadEaseInOut(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(final float time, final float begin, final float change, final float duration) {
		float calculatedValue = time / (duration / 2);
		
		if(calculatedValue < 1) {
			return change / 2 * calculatedValue * calculatedValue + begin;
		}
		
		// At half the duration the scaled time is 1 and drops to 0 here, giving begin + change /
		// 2, the value the first branch approaches.
		return -change / 2 * ((--calculatedValue) * (calculatedValue - 2) - 1) + begin;
	}
}

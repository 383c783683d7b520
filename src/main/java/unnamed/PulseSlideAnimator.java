/*
 * Scales the target up to 1.6 times its size on both axes and back while sliding it left by 30% of
 * its width and back, all at once.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class PulseSlideAnimator extends BaseViewAnimator
{

	/** {@inheritDoc} */
	@Override
	public void prepare(final View target)
	{
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "scaleY", 1, 1.6f, 1),
				ObjectAnimator.ofFloat(target, "scaleX", 1, 1.6f, 1),
				ObjectAnimator.ofFloat(target, "translationX", 0, -(int) (.3f * target.getWidth()), 0));
	}

}

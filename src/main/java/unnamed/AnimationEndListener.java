/*
 * When an animation ends, stops the given sheet and then, only if the sheet has a listener, passes
 * it the sheet's drawable cast to ProgressDrawable.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter
{
	public final AnimatedSheet sheet;

	public AnimationEndListener( AnimatedSheet sheet )
	{
		super();
		this.sheet = sheet;
	}

	@Override
	public void onAnimationEnd( Animator animation )
	{
		super.onAnimationEnd( animation );
		sheet.stop();

		if ( sheet.listener != null )
			sheet.listener.onAnimationEnd( (ProgressDrawable) sheet.drawable );
	}
}

package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Resets the owner and notifies its listener when the animation ends.
 *
 */
public class AnimatorEndListener extends AnimatorListenerAdapter
{

	/**
	 * Owner of the animation
	 */
	public final AnimatorOwner owner;

	/**
	 * Constructor
	 * @param owner
	 */
	public AnimatorEndListener(final AnimatorOwner owner)
	{
		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationEnd(final Animator animation)
	{
		super.onAnimationEnd(animation);
		// The owner is reset before its optional listener runs, so the listener already sees the
		// reset state.
		owner.reset();
		if (owner.listener != null)
			owner.listener.onAnimationEnd(owner.view);
	}

}

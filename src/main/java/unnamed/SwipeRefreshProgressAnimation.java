/*
 * Animation step that shrinks the swipe-refresh progress from its starting scale to zero while
 * moving it back toward its start position.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshProgressAnimation extends Animation {
	public final SwipeRefreshLayout layout;

	public SwipeRefreshProgressAnimation(SwipeRefreshLayout swipeRefreshLayout) {
		super();
		this.layout = swipeRefreshLayout;
	}

	@Override
	public void applyTransformation(float f, Transformation animation) {
		SwipeRefreshLayout swipeRefreshLayout = this.layout;
		float f2 = swipeRefreshLayout.mStartingScale;
		// The scale is start * (1 - f): with a starting scale of 0.8, f = 0.5 gives 0.4 and f = 1
		// gives 0.
		swipeRefreshLayout.setAnimationProgress((-f2 * f) + f2);
		this.layout.moveToStart(f);
	}
}

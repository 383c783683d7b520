/*
 * Ties a circular reveal widget's drawing cache to an animation. The cache is built when the
 * animation starts and destroyed when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
  public final CircularRevealWidget revealHelper;

  public CircularRevealAnimatorListener(CircularRevealWidget revealHelper) {
    this.revealHelper = revealHelper;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Fires on normal completion and after cancellation, releasing the cache either way.
    revealHelper.destroyCircularRevealCache();
  }

  @Override
  public void onAnimationStart(Animator animation) {
    revealHelper.buildCircularRevealCache();
  }
}

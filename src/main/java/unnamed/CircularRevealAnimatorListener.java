package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
  public final com.google.android.material.circularreveal.c revealHelper;

  public CircularRevealAnimatorListener(com.google.android.material.circularreveal.c revealHelper) {
    this.revealHelper = revealHelper;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    revealHelper.a();
  }

  @Override
  public void onAnimationStart(Animator animation) {
    revealHelper.c();
  }
}

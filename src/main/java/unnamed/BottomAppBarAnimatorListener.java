package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Forwards the animation start to the bar's own listener and sets the attached fab's
 * horizontal translation from the bar.
 */
 public class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimatorListener(BottomAppBar bottomAppBar) {
      this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
      // The bar's own listener is called first; the fab translation step is skipped when no fab is
      // attached.
      bottomAppBar.w.onAnimationStart(animation);

      FloatingActionButton fab = bottomAppBar.g();
      if (fab != null) {
        fab.setTranslationX(BottomAppBar.b(bottomAppBar));
      }
    }
 
  }

/*
 * Animator listener for a BottomAppBar: each animation start increments the bar's field o, and
 * each animation end passes the bar to the static BottomAppBar.a and then clears its field g.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarAnimationListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimationListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        BottomAppBar.a(this.bottomAppBar);
        this.bottomAppBar.g = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        BottomAppBar bottomAppBar = this.bottomAppBar;
        int i = bottomAppBar.o;
        bottomAppBar.o = i + 1;
    }
}

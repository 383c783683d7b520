/*
 * A Runnable that, when run, moves the action menu view horizontally to the translation the bottom
 * app bar computes for the given offset and animate flag.
 */
package unnamed;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuTranslator implements Runnable {

  public final BottomAppBar bar;
  public final ActionMenuView menuView;
  public final int offset;
  public final boolean animate;

  public MenuTranslator(BottomAppBar bar, ActionMenuView menuView, int offset, boolean animate) {
    this.bar = bar;
    this.menuView = menuView;
    this.offset = offset;
    this.animate = animate;
  }

  @Override
  public void run() {
    menuView.setTranslationX(bar.getActionMenuViewTranslationX(menuView, offset, animate));
  }
}

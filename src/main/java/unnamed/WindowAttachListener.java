/*
 * On detach from the window, runs cleanup on the delegate in a fixed order. It dismisses decor
 * popups, drops pending t callbacks and dismisses s, calls I(), then passes true to c on the menu
 * of O(0).
 */
package unnamed;

import androidx.appcompat.widget.ContentFrameLayout;
import androidx.appcompat.widget.DecorContentParent;

public class WindowAttachListener implements ContentFrameLayout.OnAttachListener {
    public final androidx.appcompat.app.e delegate;

    public WindowAttachListener(androidx.appcompat.app.e eVar) {
        this.delegate = eVar;
    }

    @Override // androidx.appcompat.widget.ContentFrameLayout.OnAttachListener
    public void onAttachedFromWindow() {
    }

    @Override // androidx.appcompat.widget.ContentFrameLayout.OnAttachListener
    public void onDetachedFromWindow() {
        DecorContentParent decorContentParent = this.delegate.n;
        if (decorContentParent != null) {
            decorContentParent.dismissPopups();
        }
        if (this.delegate.s != null) {
            this.delegate.h.getDecorView().removeCallbacks(this.delegate.t);
            if (this.delegate.s.isShowing()) {
                // An IllegalArgumentException from dismiss is swallowed so the rest of the cleanup
                // still runs.
                try {
                    this.delegate.s.dismiss();
                } catch (IllegalArgumentException unused) {
                }
            }
            // Cleared whether or not it was showing, so a later detach skips this block.
            this.delegate.s = null;
        }
        this.delegate.I();
        androidx.appcompat.view.menu.e menu = this.delegate.O(0).h;
        if (menu != null) {
            menu.c(true);
        }
    }
}

package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixlara.ecat.commonui.widgets.CenterLockHorizontalScrollView;

/**
 * Gives an item of a CenterLockHorizontalScrollView the focused background while it has the
 * focus, and the selected or unselected background again when it loses it.
 */
public class FocusChangeListener implements View.OnFocusChangeListener {

    private final CenterLockHorizontalScrollView scrollView;

    public FocusChangeListener(CenterLockHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundDrawable(scrollView.focusedItemBackground);
        } else if (view == scrollView.getSelectedView()) {
            view.setBackgroundDrawable(scrollView.selectedItemBackground);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                scrollView.applyUnselectedStyle(parent, parent.indexOfChild(view));
            }
        }
    }
}

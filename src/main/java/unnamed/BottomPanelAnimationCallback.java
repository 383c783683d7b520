/*
 * Makes the fragment's bottom panel visible when the YoYo animation it is registered with calls
 * back.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Shows the slide's bottom panel when its fade-in starts.
 */
public class BottomPanelAnimationCallback implements YoYo.AnimatorCallback {

    public final ItemViewFragment fragment;

    public BottomPanelAnimationCallback(ItemViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Animator animation) {
        // The callback can arrive after the fragment is gone, so a destroyed fragment or a
        // released view holder leaves the panel alone.
        if (fragment.destroyed || fragment.viewHolder == null) {
            return;
        }
        fragment.viewHolder.bottomPanel.setVisibility(View.VISIBLE);
    }
}

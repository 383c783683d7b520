/*
 * Makes the fragment's short description view visible when the animation calls back.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Shows the slide's description when its fade-in starts.
 */
public class DescriptionAnimationCallback implements YoYo.AnimatorCallback {

    public final ItemViewFragment fragment;

    public DescriptionAnimationCallback(ItemViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Animator animation) {
        // A fragment marked destroyed, or one with no view holder, has no view to show, so nothing
        // happens.
        if (fragment.destroyed || fragment.viewHolder == null) {
            return;
        }
        fragment.viewHolder.shortDescriptionView.setVisibility(View.VISIBLE);
    }
}

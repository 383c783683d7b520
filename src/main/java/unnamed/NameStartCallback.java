/*
 * Makes the name view visible when the entrance animation starts, but only while the fragment
 * still has live views.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Shows the slide's name when its entrance starts.
 */
public class NameStartCallback implements YoYo.AnimatorCallback {

    public final ItemViewFragment fragment;

    public NameStartCallback(ItemViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Animator animation) {
        // A callback arriving after the fragment is destroyed or its views are gone does nothing.
        if (fragment.destroyed || fragment.viewHolder == null) {
            return;
        }
        fragment.viewHolder.nameView.setVisibility(View.VISIBLE);
    }
}

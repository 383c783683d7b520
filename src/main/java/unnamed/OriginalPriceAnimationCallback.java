/*
 * A YoYo animator callback that makes the fragment's price-without-discount view visible, reading
 * the fragment's destroyed flag and view holder when called, not when built.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Shows the slide's struck-through original price when its fade-in starts.
 */
public class OriginalPriceAnimationCallback implements YoYo.AnimatorCallback {

    public final ItemViewFragment fragment;

    public OriginalPriceAnimationCallback(ItemViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Animator animation) {
        // The callback can run after the fragment is gone or its views are unbound, so this stops
        // any null holder use.
        if (fragment.destroyed || fragment.viewHolder == null) {
            return;
        }
        fragment.viewHolder.priceWithoutDiscountView.setVisibility(View.VISIBLE);
    }
}

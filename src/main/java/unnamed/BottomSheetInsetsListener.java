/*
 * Applies window insets to a bottom sheet view and writes inset values back into its
 * BottomSheetBehavior. On each pass it stores the gesture inset in s. It then rebuilds bottom,
 * left and right padding from the initial padding plus system-window insets, depending on the
 * behavior's n, o and p_2 fields. Finally it calls K(false) when a bottom value was recorded.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetInsetsListener implements ViewCompatHelper.OnApplyInsetsListener {

    public final boolean applyBottomInset;
    public final BottomSheetBehavior behavior;

    public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean applyBottomInset) {
        this.behavior = behavior;
        this.applyBottomInset = applyBottomInset;
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View v, InsetsCompat insets, ViewCompatHelper.RelativePadding initialPadding) {
        behavior.s = insets.getGestureInsetBottom();
        boolean isLayoutRtl = ViewCompatHelper.isLayoutRtl(v);
        int bottomPadding = v.getPaddingBottom();
        int leftPadding = v.getPaddingLeft();
        int rightPadding = v.getPaddingRight();

        if (behavior.n) {
            behavior.r = insets.getSystemWindowInsetBottom();
            // Builds on the initial padding rather than the current padding, so repeated inset
            // passes don't stack up.
            bottomPadding = initialPadding.bottom + behavior.r;
        }
        if (behavior.o) {
            // In RTL layouts start and end swap sides, so the left edge takes the initial end
            // padding.
            leftPadding = (isLayoutRtl ? initialPadding.end : initialPadding.start) + insets.getSystemWindowInsetLeft();
        }
        if (behavior.p_2) {
            rightPadding = (isLayoutRtl ? initialPadding.start : initialPadding.end) + insets.getSystemWindowInsetRight();
        }
        // Top padding is kept as is, and each side whose field is false keeps its current padding.
        v.setPadding(leftPadding, v.getPaddingTop(), rightPadding, bottomPadding);

        if (applyBottomInset) {
            behavior.l = insets.impl.getSystemWindowInsets().bottom;
        }
        // K(false) runs only when a bottom inset was written to r or l.
        if (behavior.n || applyBottomInset) {
            behavior.K(false);
        }

        return insets;
    }
}

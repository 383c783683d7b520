/*
 * Adds the system window insets to a bottom navigation view's padding whenever insets are applied.
 * It keeps the relative padding passed in, grows its bottom, start and end by the matching insets,
 * and writes the result back to the view. The insets are returned unconsumed.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.ViewUtils;

/**
 * The relativePadding argument supplies the padding to build on, and this listener mutates it in
 * place.
 */
public class BottomNavPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {

    public BottomNavPaddingListener(BottomNavigationView bottomNavView) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding relativePadding) {
        relativePadding.bottom += windowInsets.getSystemWindowInsetBottom();
        // In right-to-left layouts, start is the right edge, so the left and right insets swap
        // roles.
        boolean isRtl = ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        int systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        int systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        // For example, with a left inset of 24 and a right inset of 0, start grows by 24 in
        // left-to-right layouts. In right-to-left layouts, end grows by 24 instead.
        relativePadding.start += isRtl ? systemWindowInsetRight : systemWindowInsetLeft;
        relativePadding.end += isRtl ? systemWindowInsetLeft : systemWindowInsetRight;
        // Uses relative padding so start and end keep their meaning in both layout directions.
        ViewCompat.setPaddingRelative(view, relativePadding.start, relativePadding.top, relativePadding.end,
                relativePadding.bottom);
        return windowInsets;
    }
}

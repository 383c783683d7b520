package unnamed;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavPaddingListener implements ViewCompatHelper.OnApplyInsetsListener {

    public BottomNavPaddingListener(BottomNavigationView bottomNavView) {
    }

    @Override
    public WindowInsets onApplyInsets(View view, WindowInsets windowInsets, ViewCompatHelper.RelativePadding relativePadding) {
        relativePadding.bottom += windowInsets.getSystemWindowInsetBottom();
        boolean isRtl = BindingHelper.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        int systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        int systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        relativePadding.start += isRtl ? systemWindowInsetRight : systemWindowInsetLeft;
        relativePadding.end += isRtl ? systemWindowInsetLeft : systemWindowInsetRight;
        BindingHelper.setPaddingRelative(view, relativePadding.start, relativePadding.top, relativePadding.end,
                relativePadding.bottom);
        return windowInsets;
    }
}

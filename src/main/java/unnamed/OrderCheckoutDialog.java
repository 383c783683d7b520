package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * First step of the kiosk checkout as a dialog: hosts an {@link OrderCheckoutFragment} under the
 * dialog's title bar and buttons.
 */
public class OrderCheckoutDialog extends BaseDialogFragment {

    public static final String TAG = "ORDER_CHECKOUT_DIALOG_FRAGMENT_TAG";

    /**
     * Shows the order with the guid, or the kiosk's current order (OrderManager2) when the guid is
     * null or empty.
     */
    public static void show(FragmentActivity activity, int theme, String orderGuid) {
        showForOrder(activity, new OrderCheckoutDialog(), TAG, theme, orderGuid);
    }

    /** Shows a checkout step's dialog for the order with the guid, in the theme. */
    static void showForOrder(FragmentActivity activity, BaseDialogFragment dialog, String tag, int theme, String orderGuid) {
        Bundle args = new Bundle();
        args.putInt("THEME", theme);
        args.putString("FRAGMENT_TAG", tag);
        args.putString("ORDER_GUID_KEY", orderGuid);
        dialog.setArguments(args);
        BaseDialogFragment.showDialog(activity, dialog, tag);
    }

    /** Closes the dialog when it is shown. */
    public static void dismiss(FragmentActivity activity) {
        dismissByTag(activity, TAG);
    }

    static void dismissByTag(FragmentActivity activity, String tag) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public Fragment createContentFragment() {
        OrderCheckoutFragment content = new OrderCheckoutFragment();
        content.setArguments(getArguments());
        return content;
    }
}

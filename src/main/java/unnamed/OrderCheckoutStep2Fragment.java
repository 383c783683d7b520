package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Second step of the kiosk checkout as a dialog: hosts an {@link OrderEditDetailsFragment}
 * (guest identifier, delivery date, note; confirm or close the order).
 */
public class OrderCheckoutStep2Fragment extends BaseDialogFragment {

    public static final String TAG = "ORDER_CHECKOUT_STEP_2_DIALOG_FRAGMENT_TAG";

    public static void show(FragmentActivity activity, int theme, String orderGuid) {
        OrderCheckoutDialog.showForOrder(activity, new OrderCheckoutStep2Fragment(), TAG, theme, orderGuid);
    }

    /** Closes the dialog when it is shown. */
    public static void dismiss(FragmentActivity activity) {
        OrderCheckoutDialog.dismissByTag(activity, TAG);
    }

    @Override
    public Fragment createContentFragment() {
        OrderEditDetailsFragment content = new OrderEditDetailsFragment();
        content.setArguments(getArguments());
        return content;
    }
}

package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.Order;

/**
 * Opens the details dialog of the order a guest list was started for (the "ORDER_GUID_KEY"
 * argument of OrderListFragment2).
 */
public final class OrderLookupDialogFragment {

    private OrderLookupDialogFragment() {
    }

    /** Does nothing when no stored order has the GUID. */
    public static void showForGuid(FragmentActivity activity, int theme, String orderGuid) {
        Order order = EntityRepository.findByGuid(Order.class, orderGuid);
        if (order != null) {
            OrderDetailsDialogFragment.show(activity, theme, order);
        }
    }
}

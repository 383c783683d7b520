/*
 * Shows an order in a dialog whose content is an OrderEditFragment: show packs the theme, a
 * fragment tag and the order into the arguments, and createContentFragment hands those same
 * arguments to the content fragment.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.Order;

public class OrderDetailsDialogFragment extends BaseDialogFragment
{
    public static final int DEFAULT_THEME = 0;

    public static void show(FragmentActivity activity, int theme, Order order)
    {
        OrderDetailsDialogFragment orderDetailsDialogFragment = new OrderDetailsDialogFragment();
        String contentTag = OrderEditFragment.TAG;
        Bundle args = new Bundle();
        args.putInt("THEME", theme);
        args.putString("FRAGMENT_TAG", "ORDER_DETAILS_DIALOG_FRAGMENT_TAG");
        // Keyed by Order's class name; the content fragment gets this bundle unchanged, so it
        // finds the order under the same key.
        args.putParcelable(Order.class.getName(), order);
        orderDetailsDialogFragment.setArguments(args);
        BaseDialogFragment.showDialog(activity, orderDetailsDialogFragment, "ORDER_DETAILS_DIALOG_FRAGMENT_TAG");
    }

    @Override
    public Fragment createContentFragment()
    {
        Fragment orderEditFragment = new OrderEditFragment();
        orderEditFragment.setArguments(getArguments());

        return orderEditFragment;
    }
}

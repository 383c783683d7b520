package unnamed;

import com.ixlara.ecat.commonui.activity.ItemViewV2FragmentActivity;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

/**
 * After the item dialog of the product screen added the product to the kiosk order, the screen
 * updates its menu (remove and order actions now apply).
 */
public class AddItemCallback implements PriceViews.ResultListener {
    public final ItemViewV2FragmentActivity activity;

    public AddItemCallback(ItemViewV2FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(OrderItem orderItem) {
        activity.refresh();
    }
}

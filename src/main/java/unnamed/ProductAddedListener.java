package unnamed;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

/** Selects the order item a product was added to and shows it in OrderActivity's list. */
public class ProductAddedListener {
    public final OrderActivity activity;

    public ProductAddedListener(OrderActivity activity) {
        this.activity = activity;
    }

    public void onProductAdded(OrderItem orderItem) {
        if (orderItem != null) {
            OrderActivity.resetFilterForItem(activity, orderItem);
        } else {
            activity.refresh(true);
        }
    }
}

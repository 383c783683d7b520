package unnamed;

import android.content.Context;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;

/**
 * Takes the status picked in the status dialog to {@link OrderActions#changeOrderStatus}, which
 * asks for confirmation (or payment) before the status is changed and saved.
 */
public class StatusConfirmAction implements OrderActions.OrderStatusCallback {
    public final Context context;
    public final Order order;
    /** The items to total in the confirmation, or null for the whole order. */
    public final List<OrderItem> items;

    public StatusConfirmAction(Context context, Order order, List<OrderItem> items) {
        this.context = context;
        this.order = order;
        this.items = items;
    }

    @Override
    public void select(Order.OrderStatus status) {
        OrderActions.changeOrderStatus(context, order, items, status);
    }
}

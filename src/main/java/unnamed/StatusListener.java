package unnamed;

import com.ixlara.ecat.core.data.domainentities.OrderItem;

/** Receives the status chosen for an order item. */
public interface StatusListener {
    void change(OrderItem.OrderItemStatus status);
}

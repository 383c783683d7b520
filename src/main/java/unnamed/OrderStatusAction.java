package unnamed;

import com.ixlara.ecat.core.data.domainentities.Order;

import java.util.concurrent.Callable;

/**
 * Background action of a status change: moves the order to the status through an OrderManager
 * (which checks the role's transitions and the items) and saves the order with its items. Any
 * refusal is thrown, so the task shows it and nothing is saved.
 */
public class OrderStatusAction implements Callable<Integer> {
    public final Order order;
    public final Order.OrderStatus status;

    public OrderStatusAction(Order order, Order.OrderStatus status) {
        this.order = order;
        this.status = status;
    }

    @Override
    public Integer call() throws Exception {
        OrderManager manager = null;
        try {
            manager = new OrderManager(order);
            manager.changeStatus(status);
            manager.save();
            ErrorNotifier.cancelNotification(OrderActions.getOrderKey(order));
        } finally {
            if (manager != null) {
                manager.release();
            }
        }
        return null;
    }
}

/*
 * When called, prints the order held in OrderActivity's static edit session through OrderActions,
 * passing the stored activity, and returns null.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

public class OrderActivityCallable implements Callable {
    public final OrderActivity activity;

    public OrderActivityCallable(OrderActivity orderActivity) {
        super();
        activity = orderActivity;
    }

    @Override
    public Object call() throws Exception {
        OrderActions.printOrder(activity, OrderActivity.editSession.order);
        return null;
    }
}

package unnamed;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.Table;

import java.util.concurrent.Callable;

/**
 * Starts a new order at the same table: the current order is saved (when changed), its session
 * released, and OrderActivity reopened with no order.
 */
public class CreateOrderCallable implements Callable<Integer> {
    public final OrderActivity activity;

    public CreateOrderCallable(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        if (OrderActivity.editSession == null) {
            return null;
        }
        final Table table = OrderActivity.editSession.order.getTable();
        OrderActivity.saveAndRun(activity, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (OrderActivity.editSession != null) {
                    OrderActivity.editSession.release();
                    OrderActivity.editSession = null;
                }
                activity.startActivity(OrderActivity.createIntentWithTable(activity, null, table));
                activity.finish();
                return null;
            }
        });
        return null;
    }
}

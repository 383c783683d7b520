package unnamed;

import android.database.DataSetObserver;

import com.ixlara.ecat.activity.OrderListMonitorActivity;

/**
 * Refreshes the orders on any data change or invalidation, passing false in both cases.
 */
public class OrderListObserver extends DataSetObserver {
    public final OrderListMonitorActivity activity;

    public OrderListObserver(OrderListMonitorActivity olma) {
        super();
        activity = olma;
    }

    @Override
    public void onChanged() {
        activity.refreshOrders(false);

        super.onChanged();
    }

    @Override
    public void onInvalidated() {
        activity.refreshOrders(false);

        super.onInvalidated();
    }

}

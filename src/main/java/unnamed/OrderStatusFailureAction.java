package unnamed;

import android.content.Context;

import com.ixlara.ecat.core.data.domainentities.Order;

import java.util.concurrent.Callable;

/**
 * Runs after the status task of {@link OrderActions#createStatusChangeTask}: the screen that
 * started it shows the order again (it is a {@link OrderActivityCallbacks} for the order screens
 * and lists).
 */
public class OrderStatusFailureAction implements Callable<Integer> {
    public final Context context;
    public final Order order;

    public OrderStatusFailureAction(Context context, Order order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public Integer call() throws Exception {
        if (context instanceof OrderActivityCallbacks) {
            ((OrderActivityCallbacks) context).refresh(true);
        }
        return null;
    }
}

package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

/**
 * Runs after {@link OrderSaveTask} saved the order being edited: the order screen reloads its
 * items with the reset filter.
 */
public class OrderSaveCallback implements Callable<Integer> {
    public final OrderActivity activity;

    public OrderSaveCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        activity.refresh(true);
        return null;
    }
}

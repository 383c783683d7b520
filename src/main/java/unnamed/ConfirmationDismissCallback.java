package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs when the guest accepts the order confirmation message: the checkout dialog of the
 * confirming activity is closed, since its order is done.
 */
public class ConfirmationDismissCallback implements Callable<Integer> {
    public final OrderConfirmationTask task;

    public ConfirmationDismissCallback(OrderConfirmationTask task) {
        this.task = task;
    }

    @Override
    public Integer call() throws Exception {
        OrderCheckoutDialog.dismiss(task.activity);
        return null;
    }
}

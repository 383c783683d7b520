/*
 * Reads OrderActivity's static edit session only when call() runs, so the order shared is
 * whichever one is being edited at that moment.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

/** Shares the receipt of the order edited in OrderActivity. */
public class ShareOrderCallable implements Callable<Integer> {
    public final OrderActivity activity;

    public ShareOrderCallable(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        // With no edit session open, nothing is shared and call() still returns null.
        if (OrderActivity.editSession != null) {
            OrderActions.shareOrder(activity, OrderActivity.editSession.order);
        }
        return null;
    }
}

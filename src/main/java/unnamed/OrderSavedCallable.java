package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

/** After a successful save: redraws OrderActivity, then runs the follow-up (may be null). */
public class OrderSavedCallable implements Callable<Integer> {
    public final OrderActivity activity;
    public final Callable next;

    public OrderSavedCallable(OrderActivity activity, Callable next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    public Integer call() throws Exception {
        if (OrderActivity.editSession != null) {
            activity.refresh(false);
        }
        if (next != null) {
            next.call();
        }
        return null;
    }
}

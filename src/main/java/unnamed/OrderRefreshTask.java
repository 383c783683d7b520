/*
 * Saves the static OrderActivity edit session when it exists and always returns null; the
 * constructor ignores its activity argument.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

public class OrderRefreshTask implements Callable<Integer> {

    public OrderRefreshTask(OrderActivity activity) {}

    @Override
    public Integer call() throws Exception {
        // Copied to a local so the null check and the save use the same session.
        OrderManager editSession = OrderActivity.editSession;
        if (editSession != null) {
            editSession.save();
        }
        return null;
    }
}

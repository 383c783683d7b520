/*
 * Writes out the order edit session held statically by OrderActivity, or does nothing when no
 * session is open.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;

import java.util.concurrent.Callable;

/** Saves OrderActivity's edit session (run in the background by AppDialogs.SyncTask). */
public class PersistOrderCallable implements Callable<Integer> {
    public final OrderActivity activity;

    public PersistOrderCallable(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer call() throws Exception {
        // Read once into a local, so the null check and the save act on the same session.
        OrderManager editSession = OrderActivity.editSession;
        if (editSession != null) {
            editSession.save();
        }
        return null;
    }
}

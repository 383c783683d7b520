/*
 * Applies one order-item status to every grouped item in the activity's list, using the pending
 * change counts in the activity's static selections table. Each item gets the new status and its
 * pending count is passed to updateMatchingOrderItems. The shared pending entry is then reduced by
 * the number actually applied. After the loop a runnable is posted to the handler, and the call
 * fails with a localized error if fewer changes were applied than were pending at the start.
 */
package unnamed;

import android.os.Handler;

import com.ixlara.ecat.activity.GroupedOrderItemListActivity;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.managers.GroupedOrderItemListManager;
import com.ixlara.ecatmanager.R;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class ApplyOrderStatusTask implements Callable {

    public final GroupedOrderItemListActivity activity;
    public final OrderItem.OrderItemStatus status;
    public final Handler handler;

    public ApplyOrderStatusTask(final GroupedOrderItemListActivity activity, OrderItem.OrderItemStatus status, final Handler handler) {
        this.activity = activity;
        this.status = status;
        this.handler = handler;
    }


    @Override
    public Object call() throws Exception {
        List<GroupedOrderItemListManager.GroupedOrderItem> items = activity.items;
        Hashtable<String, GroupedOrderItemListManager.OrderItemPendingChanges> selections = GroupedOrderItemListActivity.selections;

        OrderItem.OrderItemStatus newStatus = status;

        // The total is taken before any update so the final check can compare it with the sum of
        // applied counts. For example, 5 pending and 3 applied leaves 2, which throws.
        int pendingChanges = GroupedOrderItemListManager.sumPendingChanges(items, selections);
        int appliedChanges = 0;

        for (GroupedOrderItemListManager.GroupedOrderItem orderItem : items) {
            orderItem.setNewOrderItemStatus(newStatus);
            GroupedOrderItemListManager.OrderItemPendingChanges changed = GroupedOrderItemListManager.pendingChangesFor(selections, orderItem);
            int applied = orderItem.updateMatchingOrderItems(changed.pendingChanges);
            // The entry is shared through the static table, so the decrement is done under its
            // lock. It only happens while the count is still positive.
            synchronized (changed) {
                if (changed.pendingChanges > 0) {
                    changed.setPendingChanges(changed.pendingChanges - applied);
                }
            }
            appliedChanges += applied;
        }

        // The runnable is posted before the leftover check, so it runs even when the call then
        // throws.
        handler.post(new ApplyOrderStatusRunnable(this));

        //throw exception if some pending changes are left over
        if (pendingChanges - appliedChanges > 0) {
            throw new Exception(activity.getString(R.string.error_applying_order_items_status_changes));
        }
        return null;
    }
}

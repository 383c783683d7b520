/*
 * Decides whether an order item may move to a new status. The status change must be allowed, and a
 * move into or out of an in-progress status is permitted only when post is true.
 */
package unnamed;

import com.ixlara.ecat.core.data.domainentities.OrderItem;

public class OrderItemRules {

    public static boolean canTransition(OrderItem orderItem, OrderItem.OrderItemStatus newStatus, boolean post) {
        if (!OrderItemUtils.canChangeStatus(orderItem, newStatus, true)) {
            return false;
        } else {
            if (OrderItemUtils.isInProgressStatus(orderItem.getStatus()) != OrderItemUtils.isInProgressStatus(newStatus)) {
                return post;
            } else {
                return true;
            }
        }
    }

    public interface Listener {
    }
}

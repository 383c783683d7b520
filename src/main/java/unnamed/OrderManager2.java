/*
 * Keeps the device's current order as a lazily created singleton, whose OrderManager state is
 * loaded from the order guid stored in the session. Items are added and removed through
 * synchronized methods that save the order, play a tone, vibrate and broadcast an event code.
 * Discard and close end the order, and canModify decides from role, privileges and order workflow
 * whether the user may order a catalog item. reset releases the state and clears the singleton, so
 * the next getInstance loads or starts an order again.
 */
package unnamed;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecat.core.data.domainentities.interfaces.ICatalogItem;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;

public class OrderManager2 {

    public static OrderManager2 instance;
    /**
     * loadOrder replaces this on a discard, so a reference held elsewhere keeps pointing to the
     * released state.
     */
    public OrderManager orderState;

    public OrderManager2() {
        loadOrder();
    }

    /**
     * Releases the current state before dropping the instance; nothing new is created until the
     * next getInstance.
     */
    public static synchronized void reset() {
        if (OrderManager2.instance != null) {
            OrderManager2.instance.orderState.release();
        }
        OrderManager2.instance = null;
    }

    public static synchronized OrderManager2 getInstance() {
        if (instance == null) {
            instance = new OrderManager2();
        }
        return instance;
    }

    /**
     * Does nothing when canModify refuses the product. Errors from updating or saving are shown in
     * a dialog and reported but never rethrown, so callers cannot tell that an add failed.
     */
    public synchronized void addItem(Product product, Price price, int newQuantity, List<ItemModifier> modifiers, String additionalInfo, String tags, boolean post) {
        if (canModify(product)) {
            try {
                OrderItem orderItem = orderState.addOrUpdateItem(product, price, newQuantity, modifiers, additionalInfo, tags);
                OrderItem.OrderItemStatus initialStatus = orderItem.getStatus();
                // A quantity of 0 leaves the item's status unchanged; any positive quantity moves
                // it to REQUESTED.
                if (newQuantity > 0) {
                    OrderItemUtils.changeStatus(orderItem, OrderItem.OrderItemStatus.REQUESTED, true);
                }
                orderState.save();
                // The tone depends on the status before the change: an item that was OPEN gets
                // tone 3, and any other item gets tone 1.
                if(initialStatus == OrderItem.OrderItemStatus.OPEN) {
                    DialogHelper.playTone(3);
                    DialogHelper.vibrate(50L);
                } else {
                    // show dialog
                    DialogHelper.playTone(1);
                    DialogHelper.vibrate(50L);
                }
                ColorBlender.sendEvent(LicenseAction.ACTION, 33);
                // Code 34 carries the item, and OrderCheckoutFragment rebuilds its list when it
                // receives that code; it is sent only when post is set.
                if (post) {
                    ColorBlender.sendEvent(LicenseAction.ACTION, 34, orderItem);
                }
            } catch (Exception e) {
                ErrorNotifier.showNotification(ErrorNotifier.NotificationType.SIMPLE_DIALOG_MESSAGE, 1001, AppContext.context.getString(R.string.error), e.getMessage(), null);
                AppContext.reportException(e);
            }
        }
    }

    /**
     * The status change runs under EntitySynchronizer.syncLock, and only OPEN orders are closed. The
     * session guid is cleared and the singleton reset regardless, so the next getInstance starts a
     * new order.
     */
    public void closeOrder() throws Exception {
        synchronized (EntitySynchronizer.syncLock) {
            if (orderState.order.getStatus() == Order.OrderStatus.OPEN) {
                orderState.changeStatus(Order.OrderStatus.CLOSED);
                orderState.save();
                ColorBlender.sendEvent(LicenseAction.ACTION, 35);
            }
        }
        SessionManager.getInstance().getDevice().setOrderGuid(null);
        SessionManager.getInstance().save();
        reset();
    }

    /**
     * Removes every item first and then saves once. If a removal throws, the remaining items stay,
     * nothing is saved, and the error is shown and reported.
     */
    public final synchronized void removeItems(List<OrderItem> items) {
        try {
            for (OrderItem item : items) {
                orderState.removeItem(item);
            }
            orderState.save();
            DialogHelper.playTone(11);
            DialogHelper.vibrate(50L);
            ColorBlender.sendEvent(LicenseAction.ACTION, 33);
        } catch (Exception e) {
            ErrorNotifier.showNotification(ErrorNotifier.NotificationType.SIMPLE_DIALOG_MESSAGE, 1001, AppContext.context.getString(R.string.error), e.getMessage(), null);
            AppContext.reportException(e);
        }
    }

    /**
     * This method is not synchronized itself; the checkout fragment calls it while holding this
     * instance's monitor.
     */
    public final void discardOrder() {
        Order order = orderState.order;
        // An order never stored (id 0), or one not yet synchronized, counts as new; that flag,
        // inverted, is passed to persistOrderTree.
        boolean isNew = order != null && (order.getId() == 0 || !order.isSynchronized());
        OrderManager.persistOrderTree(order, !isNew);
        orderState.release();
        // The released state is replaced by whatever loadOrder finds for the session guid, or by a
        // new order.
        loadOrder();
        DialogHelper.playTone(11);
        DialogHelper.vibrate(50L);
        ColorBlender.sendEvent(LicenseAction.ACTION, 37);
    }

    /**
     * Sums the quantities over every line found for the product: lines of 2 and 3 give 5, and no
     * lines give 0.
     */
    public int getQuantity(Product product) {
        int quantity = 0;
        List<OrderItem> orderItems = orderState.findItemsForProduct(product, null);
        for (OrderItem orderItem1 : orderItems) {
            quantity += orderItem1.getQuantity();
        }
        return quantity;
    }

    /**
     * Computes the same sum, restricted to lines that match both the product and the price.
     */
    public int getQuantityForPrice(Product product, Price price) {
        int quantity = 0;
        List<OrderItem> orderItems = orderState.findItemsForProductPrice(product, price, null);
        for (OrderItem orderItem1 : orderItems) {
            quantity += orderItem1.getQuantity();
        }
        return quantity;
    }

    public final void loadOrder() {
        // retrieve the existing open, non-synchronized order, if any
        String orderGuid = SessionManager.getInstance().getDevice().getOrderGuid();
        Order order = null;

        if (!TextUtils.isEmpty(orderGuid)) {
            ArrayList<ColumnCondition> filters = new ArrayList<>();
            filters.add(EntityRepository.notDeletedFilter());
            filters.add(new ColumnCondition("guid", orderGuid, 1));
            List<Order> existingOrders = EntityRepository.queryByFilters(Order.class, filters);

            // If the guid query returns several orders, only the first one is used.
            Order existingOrder = existingOrders.size() > 0 ? existingOrders.get(0) : null;
            // can only go on with not yet synchronized orders
            if (existingOrder != null && existingOrder.isSynchronized() && EntityRepository.isSynchronized(existingOrder)) {
                order = null;
            } else {
                order = existingOrder;
            }
        }
        // without an order the manager starts a new one
        boolean applyCatalogDefaults = false;
        if (order == null) {
            applyCatalogDefaults = true;
        }
        // wrap it in the stateful manager
        this.orderState = new OrderManager(order);

        // always force the default table when establishing the state
        Table table = SettingsManager.getLocationForGuestOrders();
        // Relies on OrderManager providing an order even when it is given null, since setTable is
        // called without a null check.
        this.orderState.order.setTable(table);

        // apply catalog defaults to the newly created order
        if (applyCatalogDefaults) {
            this.orderState.setTaxFlag(false);
            // broadcast change
            ColorBlender.sendEvent(LicenseAction.ACTION, 32);
        }

        try {
            // A failed save is only logged, and the session guid is then left as it was, so the
            // next load may not find this order.
            orderState.saveSafely();
            // keep track
            SessionManager.getInstance().getDevice().setOrderGuid(this.orderState.order.getGuid());
            SessionManager.getInstance().save();
        } catch (Exception e) {
            Logger.debug("n70", e);
        }
    }

    /**
     * Anonymous users are refused first. Guests need ordering enabled and guest ordering allowed
     * on the product, and also on its folder unless that folder is the root; for a folder item,
     * guest ordering must be allowed on the folder itself. Any other item type is refused.
     */
    public boolean canModify(ICatalogItem catalogItem) {
        boolean canModify = false;
        if (PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            return false;
        } else if (PermissionsState.hasRole(UserRoles.Role.GUEST)) {
            if (SettingsManager.isOrderingEnabled()) {
                // all the item properties must be valid
                boolean valid = true;
                if (catalogItem instanceof Product) {
                    Folder folder = ((Product) catalogItem).getFolder();
                    if (folder != null && !FolderUtils.isRootFolder(folder) && !RoleUtils.hasRole(folder.getAllowOrdering(), UserRoles.Role.GUEST.getCode())) {
                        valid = false;
                    }
                    if (!RoleUtils.hasRole(((Product) catalogItem).getAllowOrdering(), UserRoles.Role.GUEST.getCode())) {
                        valid = false;
                    }
                } else if (!(catalogItem instanceof Folder) || !RoleUtils.hasRole(((Folder) catalogItem).getAllowOrdering(), UserRoles.Role.GUEST.getCode())) {
                    valid = false;
                }
                if (valid) {
                    canModify = true;
                }
            }
        } else if (SettingsManager.isOrderingEnabled()) {
            // Other roles need ordering enabled, all six privileges, and a workflow that lets the
            // current order's status move to CLOSED.
            if (
                PermissionsState.hasPrivilege(UserPrivileges.Privilege.ADD_ORDER)
                    && PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_ORDER_DETAILS)
                    && PermissionsState.hasPrivilege(UserPrivileges.Privilege.ADD_ORDER_ITEM)
                    && PermissionsState.hasPrivilege(UserPrivileges.Privilege.OPEN_ORDER_ITEM)
                    && PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT)
                    && PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS)
            ) {
                // check the workflow
                OrderManager state = this.orderState;
                Order.OrderStatus targetStatus = Order.OrderStatus.CLOSED;
                PermissionsState.ensureLoaded();
                Order order = state.order;
                if (order != null && PermissionsState.isTransitionAllowed(order.getStatus(), targetStatus)) {
                    canModify = true;
                }
            }
        }
        return canModify;
    }
}

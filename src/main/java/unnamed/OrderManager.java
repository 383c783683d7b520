/*
 * Manages one order being edited together with its item lines, and offers static helpers that
 * list, search, filter, sort, label and total orders. An instance keeps the order and its items in
 * edit mode from construction onward. Callers change them through addOrUpdateItem, updateItem,
 * removeItem, changeStatus and setTaxFlag, then write everything with save or saveSafely, or drop
 * the edits with release. Totals and the extended status come from the items' countable amounts
 * and statuses. Instance methods compute them from the in-memory items, while the static variants
 * reload the saved items from EntityRepository. Order queries are built either from
 * EntityRepository column conditions or from ORMLite query builders.
 */
package unnamed;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Instances are single-use: after release both fields are null, and any instance method that reads
 * them then fails.
 */
public class OrderManager {

    /**
     * Order under edit; it is non-null from construction until release, because the constructor
     * creates a new order when given null.
     */
    public Order order;

    /**
     * In-memory lines of the order. New lines exist only here until saved, and soft-deleted lines
     * stay here with their deleted flag set.
     */
    public List<OrderItem> items;

    /**
     * A null order yields a fresh OPEN order from createOrder, which is already in edit mode. An
     * existing order enters edit mode here, so later setters can be committed by save or cancelled
     * by release.
     */
    public OrderManager(Order order) {
        this.order = order;
        if (this.order == null) {
            this.order = createOrder();
        } else {
            this.order.beginEdit();
        }

        // Tax is copied only when the business applies tax and the order has no tax name yet. An
        // order that already carries a tax keeps its own name and value.
        if (BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.APPLY_TAX) && TextUtils.isEmpty(this.order.getTaxName())) {
            this.order.setTaxName(BusinessUtils.getEnabledTax().getName());
            this.order.setTaxValue(BusinessUtils.getEnabledTax().getValue());
        }

        // Load the order's items
        this.items = new ArrayList<>();
        // Only saved orders (id above zero) have items in the repository; a new order starts with
        // an empty list.
        if (this.order != null && this.order.getId() > 0) {
            ArrayList<ColumnCondition> conditions = new ArrayList<>();
            conditions.add(new ColumnCondition("order_id", this.order.getId(), 1));
            this.items = EntityRepository.queryNotDeleted(OrderItem.class, conditions);
            // Each loaded item is pointed at this manager's own order instance.
            for (OrderItem item : this.items) {
                item.setOrder(this.order);
            }
        }
    }

    /**
     * With showItems true, the label is the number plus the total in parentheses when prices are
     * shown. Otherwise it is the number, the status label, the extended-status label and,
     * optionally, the total. A null items list makes formatTotal load the items from the
     * repository, and the extended status here is always reloaded through getExtendedStatus.
     */
    public static String buildLabel(Order order, List<OrderItem> items, boolean showItems) {
        String total = formatTotal(order, items);

        // The number is the last five digits of the creation time in milliseconds; for example
        // 9876543210 gives "#43210". The millisecond string must have at least five characters, or
        // substring throws.
        String number = String.valueOf(order.getCreationDate().getMillis());
        number = StringUtils.newBuilder("#").append(number.substring(number.length() - 5, number.length())).toString();

        String newLabel = number;
        if (showItems) {
            if (SettingsManager.isShowPrices()) {
                newLabel += " (" + total + ")";
            }
        } else {
            String status = order.getStatus().getLabel();
            String extendedStatus = OrderManager.getExtendedStatus(order).getLabel();
            newLabel = StringUtils.newBuilder(number, ", ").append(status).append(" - ").append(extendedStatus).toString();
            if (SettingsManager.isShowPrices()) {
                newLabel = StringUtils.concat(newLabel, ", ", total);
            }
        }

        return newLabel;
    }

    public String getLabel(boolean showItems) {
        return buildLabel(order, items, showItems);
    }

    /**
     * Sums the countable in-memory items and optionally scales by one plus the tax value. For
     * example, items totalling 20.0 with tax 0.16 give 23.2 when applyTaxVerifier is true and 20.0
     * otherwise.
     */
    public float getTotal(boolean applyTaxVerifier) {
        float total = sumItemTotals(items);
        total *= applyTaxVerifier ? (1 + order.getTaxValue()) : 1;
        return total;
    }

    /**
     * Applies the same tax scaling as getTotal, but computeTotal reads the saved items from the
     * repository, so unsaved in-memory changes are not included.
     */
    public static float getTotalWithTax(Order order, boolean applyTaxVerifier) {
        float total = computeTotal(order);
        total *= applyTaxVerifier ? (1 + order.getTaxValue()) : 1;
        return total;
    }

    /**
     * Reports whether the order or any item has modifications; nothing is written. Every entity is
     * put in edit mode first. If an isModified check throws, the error is logged and the result
     * gathered so far is returned.
     */
    public boolean persistChanges() {
        boolean result = false;

        this.order.beginEdit();
        for (OrderItem item : this.items) {
            item.beginEdit();
        }

        try {
            result = result | this.order.isModified();

            for (OrderItem item : this.items) {
                result = result | item.isModified();
            }
        } catch (Exception e) {
            Logger.error("m70", e);
        }

        return result;
    }

    /**
     * Items may be added only to a non-null OPEN order for which the current user holds
     * ADD_ORDER_ITEM.
     */
    public boolean canAddItem() {
        return this.order != null
                && this.order.getStatus() == Order.OrderStatus.OPEN
                && PermissionsState.hasPrivilege(this.order, UserPrivileges.Privilege.ADD_ORDER_ITEM);
    }

    /**
     * When items is null they are loaded from the repository, and an unsaved order gets an empty
     * list. Tax is added when SHOW_TAX is set, and in that case the order must be non-null.
     */
    public static String formatTotal(Order order, List<OrderItem> items) {
        if (items == null) {
            items = new ArrayList<>();
            if (order != null && order.getId() > 0) {
                ArrayList<ColumnCondition> conditions = new ArrayList<>();
                conditions.add(new ColumnCondition("order_id", order.getId(), 1));
                items = EntityRepository.queryNotDeleted(OrderItem.class, conditions);
                for (OrderItem item : items) {
                    item.setOrder(order);
                }
            }
        }

        float total = sumItemTotals(items);

        final boolean showTax = BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX);
        float taxVerifier = showTax ? 1 + order.getTaxValue() : 1;
        total *= taxVerifier;
        String totalText = DefaultDateFormat.formatAmount(total);
        return totalText;
    }

    /**
     * Returns the untaxed total of the order's saved, non-deleted items; a null or unsaved order
     * gives 0.
     */
    public static float computeTotal(Order order) {
        List<OrderItem> items = new ArrayList<>();
        if (order != null && order.getId() > 0) {
            ArrayList<ColumnCondition> conditions = new ArrayList<>();
            conditions.add(new ColumnCondition("order_id", order.getId(), 1));
            items = EntityRepository.queryNotDeleted(OrderItem.class, conditions);
            for (OrderItem item : items) {
                item.setOrder(order);
            }
        }

        float total = sumItemTotals(items);

        return total;
    }

    /**
     * Only items that OrderItemUtils counts contribute, each through calculateItemTotal. A null or
     * empty list gives 0.
     */
    public static float sumItemTotals(List<OrderItem> items) {
        float total = 0f;
        if (items == null || items.size() == 0) {
            return 0;
        }

        for (OrderItem item : items) {
            if (OrderItemUtils.isCountable(item)) {
                total += OrderItemUtils.calculateItemTotal(item, true, false);
            }
        }

        return total;
    }

    /**
     * Writes the order and all its items in a fixed order: set derived fields, prepare every
     * entity, save the order, save the items, then commit edit mode. A ValidationException cancels
     * edits on everything and is rethrown. Other exceptions propagate with the entities still in
     * edit mode.
     */
    public void save() throws ValidationException {
        order.beginEdit();

        // Table id -1 is the unassigned marker that getTableName also recognises; it is stored as
        // no table.
        if (order.getTable() != null && order.getTable().getId() == -1) {
            order.setTable(null);
        }

        // The stored amount is the untaxed in-memory total, and the extended status is recomputed
        // from the current items, so both match what is being saved.
        order.setAmount(getTotal(false));
        order.setExtendedStatus(computeExtendedStatus());

        for (OrderItem item : items) {
            item.beginEdit();
            // Each item's stored amount is refreshed with the same calculation that sumItemTotals
            // uses.
            item.setAmount(OrderItemUtils.calculateItemTotal(item, true, false));
        }

        try {
            // Every entity is prepared before the first saveEntityDefault call, so a
            // ValidationException from any preparation happens before the order is written.
            EntitySaver.prepareForSave(order);

            for (OrderItem item : items) {
                EntitySaver.prepareForSave(item);
            }

            //First update Order
            EntityRepository.saveEntityDefault(order);

            // Items are written in ascending timestamp order. The sort also reorders this
            // manager's items list in place.
            Collections.sort(items, new OrderItemUtils.OrderItemComparator(SettingsDTO.OrderItemListSort.TIMESTAMP_ASC));
            //Update OrderItems
            for (OrderItem item : items) {
                EntityRepository.saveEntityDefault(item);
            }

            // commitEdit ends edit mode only after every entity has been written.
            order.commitEdit();
            for (OrderItem item : items) {
                item.commitEdit();
            }

            // For a synchronized order, its timeStamp2 in milliseconds is stored under the same
            // preference key that loadOrders updates.
            if (order.isSynchronized()) {
                Preferences.putLong("LOFATSPK", order.getTimeStamp2().getMillis());
            }
        } catch (ValidationException e) {
            // The rollback covers edit state only. Entities already passed to saveEntityDefault
            // are not reverted here.
            order.cancelEdit();

            for (OrderItem item : items) {
                item.cancelEdit();
            }
            throw e;
        }
    }

    /**
     * Synchronized orders are saved while holding EntitySynchronizer.syncLock, so the save cannot
     * overlap other code that holds that lock. Other orders are saved without locking.
     */
    public void saveSafely() throws Exception {
        if (this.order.isSynchronized()) {
            EntitySynchronizer entitySynchronizer = EntitySynchronizer.instance;
            synchronized (EntitySynchronizer.syncLock) {
                save();
            }
        } else {
            save();
        }
    }

    /**
     * Returns the non-deleted in-memory items with the product's id. A null product, or one with
     * id zero or below, yields an empty list.
     */
    public List<OrderItem> findItemsForProduct(Product product, OrderItem.OrderItemStatus status) {
        ArrayList<OrderItem> existingItems = new ArrayList<>();
        if (product != null && product.getId() > 0) {
            for (OrderItem existingItem : this.items) {
                if (existingItem.getProduct().getId() == product.getId() && !existingItem.isDeleted()) {
                    existingItems.add(existingItem);
                }
            }
        }

        return existingItems;
    }

    /**
     * Narrows the product match by price. A null price matches items with no selected price name;
     * otherwise the item's selected price name must equal the price's name.
     */
    public List<OrderItem> findItemsForProductPrice(Product product, Price price, OrderItem.OrderItemStatus status) {
        ArrayList<OrderItem> existingItems = new ArrayList<>();
        if (product != null && product.getId() > 0) {
            for (OrderItem existingItem : this.items) {
                if (existingItem.getProduct().getId() == product.getId() && !existingItem.isDeleted()) {
                    if (price == null && TextUtils.isEmpty(existingItem.getSelectedPriceName())) {
                        existingItems.add(existingItem);
                    } else if (price != null && ResourceUtils.equalsNullSafe(existingItem.getSelectedPriceName(), price.getName())) {
                        existingItems.add(existingItem);
                    }
                }
            }
        }

        return existingItems;
    }

    /**
     * Sets the synchronizable flag on the order and every in-memory item, and stamps all of them
     * with one shared time so their timestamps are identical. The changes stay in edit mode until
     * save.
     */
    public void setTaxFlag(boolean pendingTax) {
        DateTime timeStamp = TrustedTime.now();

        order.beginEdit();
        order.setSynchronizable(pendingTax);
        order.setTimeStamp(timeStamp);

        for (OrderItem item : items) {
            item.beginEdit();
            item.setSynchronizable(pendingTax);
            item.setTimeStamp(timeStamp);
        }
    }

    /**
     * A line matches only when product id, tags, note and price name all match and the line is not
     * deleted; the first match is used. After the merge or add, updateItem applies quantity,
     * modifiers, tags and note.
     */
    public OrderItem addOrUpdateItem(Product product, Price price, int quantity, List<ItemModifier> modifiers, String tags, String note) throws Exception {

        OrderItem existingOrderItem = null;
        ArrayList<OrderItem> existing = new ArrayList<>();
        if (product != null && product.getId() > 0) {
            for (OrderItem existingItem : this.items) {
                if (existingItem.getProduct().getId() == product.getId() && !existingItem.isDeleted()
                        && ResourceUtils.equalsNullSafe(existingItem.getTags(), tags) && ResourceUtils.equalsNullSafe(existingItem.getNote(), note)) {
                    if (price == null && TextUtils.isEmpty(existingItem.getSelectedPriceName())) {
                        existing.add(existingItem);
                    } else if (price != null && ResourceUtils.equalsNullSafe(existingItem.getSelectedPriceName(), price.getName())) {
                        existing.add(existingItem);
                    }
                }
            }
        }
        if (existing.size() > 0) {
            existingOrderItem = existing.get(0);
        }


        // Merging happens only for products whose modifier price list is empty; other products
        // always get a new line. Example: an existing line with quantity 2 and a request for 3
        // passes 5 to updateItem.
        if (existingOrderItem != null && product.getModifierPriceList().size() == 0) {
            // A matching line exists: add the requested quantity to it
            quantity = (int) (existingOrderItem.getQuantity() + quantity);
        } else {
            // The new line starts at quantity 1.0 and is appended here. updateItem then sets the
            // requested quantity, and its contains check stops the line being added a second time.
            existingOrderItem = OrderItemUtils.createOrderItem(order, product, price, 1.0F);
            items.add(existingOrderItem);
        }

        updateItem(existingOrderItem, quantity, modifiers, tags, note);

        return existingOrderItem;
    }

    /**
     * The quantity is applied first, so if a later check throws, that change is already on the
     * item. Modifiers, tags and note are changed only when they differ from the stored values.
     */
    public void updateItem(OrderItem orderItem, int quantity, List<ItemModifier> modifiers, String tags, String note) throws Exception {
        OrderItemUtils.updateAmount(orderItem, quantity);

        String oldModifierArraySerialized = orderItem.getModifierArraySerialized();
        // Modifiers are compared by their serialized form. An empty stored string is turned into
        // null so that it compares like a missing value.
        String newModifierArraySerialized = BusinessSerializer.serialize(modifiers);
        oldModifierArraySerialized = TextUtils.isEmpty(oldModifierArraySerialized) ? null : oldModifierArraySerialized;
        boolean isModifiersEqual = ResourceUtils.equalsNullSafe(oldModifierArraySerialized, newModifierArraySerialized);
        if (!isModifiersEqual) {
            // checkAmountEditable runs before any modifier change is made, and edit mode plus a
            // fresh timestamp come before the setter.
            OrderItemUtils.checkAmountEditable(orderItem);
            orderItem.beginEdit();
            orderItem.setTimeStamp(TrustedTime.now());
            orderItem.setModifiers(modifiers);
        }

        boolean isNoteEqual = ResourceUtils.equalsNullSafe(orderItem.getNote(), note);
        boolean isTagsEqual = ResourceUtils.equalsNullSafe(orderItem.getTags(), tags);
        if (!isTagsEqual || !isNoteEqual) {
            // Tags or note may change only when the item's details are editable. Otherwise a
            // localized error is thrown before either value is set.
            if (!OrderItemUtils.isDetailsEditable(orderItem)) {
                throw new Exception(AppContext.context.getString(R.string.error_order_item_not_editable));
            }

            orderItem.beginEdit();
            orderItem.setTimeStamp(TrustedTime.now());
            orderItem.setTags(tags);
            orderItem.setNote(note);
        }

        // Items created outside addOrUpdateItem join the list here; an item already in the list is
        // not added again.
        if (!this.items.contains(orderItem)) {
            this.items.add(orderItem);
        }
    }

    /**
     * Derives the status from the in-memory items, unlike the static getExtendedStatus, which
     * reloads them. A null or canceled order gives UNDEFINED.
     */
    public Order.OrderExtendedStatus computeExtendedStatus() {
        return order != null && order.getStatus() != Order.OrderStatus.CANCELED ? deriveExtendedStatus(items) : Order.OrderExtendedStatus.UNDEFINED;
    }

    public static boolean canDelete(Order order) {
        return PermissionsState.hasPrivilege(UserPrivileges.Privilege.DELETE_ORDER);
    }

    /**
     * Editing needs a non-null order in OPEN, CLOSED, VERIFIED or PAID status, plus
     * EDIT_ORDER_DETAILS; LOCKED and CANCELED orders fail this check.
     */
    public static boolean canEdit(Order order) {
        return order != null &&
                (order.getStatus() == Order.OrderStatus.OPEN
                        || order.getStatus() == Order.OrderStatus.CLOSED
                        || order.getStatus() == Order.OrderStatus.VERIFIED
                        || order.getStatus() == Order.OrderStatus.PAID
                ) && PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.EDIT_ORDER_DETAILS);
    }

    /**
     * Uses the same status set as canEdit, with TRANSFER_ORDER as the required privilege.
     */
    public static boolean canTransfer(Order order) {
        return order != null &&
                (order.getStatus() == Order.OrderStatus.OPEN
                        || order.getStatus() == Order.OrderStatus.CLOSED
                        || order.getStatus() == Order.OrderStatus.VERIFIED
                        || order.getStatus() == Order.OrderStatus.PAID) &&
                PermissionsState.hasPrivilege(order, UserPrivileges.Privilege.TRANSFER_ORDER);
    }

    /**
     * isAllOrders overrides the individual flags. Otherwise the flag for the given status decides,
     * and a status with no flag of its own never matches. The filter must be non-null.
     */
    public static boolean matchesStatus(Order.OrderStatus status, SettingsDTO.OrderListFilter filter) {
        boolean statusMatches;
        if (filter.isAllOrders()) {
            statusMatches = true;
        } else {
            switch (status) {
                case OPEN:
                    statusMatches = filter.isOpenOrders();
                    break;
                case LOCKED:
                    statusMatches = filter.isLockedOrders();
                    break;
                case CLOSED:
                    statusMatches = filter.isClosedOrders();
                    break;
                case VERIFIED:
                    statusMatches = filter.isVerifiedOrders();
                    break;
                case PAID:
                    statusMatches = filter.isPaidOrders();
                    break;
                case CANCELED:
                    statusMatches = filter.isCanceledOrders();
                    break;
                default:
                    statusMatches = false;
                    break;
            }
        }

        return statusMatches;
    }

    /**
     * An order passes only when both its status and its stored extended status pass. The extended
     * status is read from the order, not derived from its items.
     */
    public static boolean matchesFilter(final Order order, final SettingsDTO.OrderListFilter filter) {
        boolean statusMatches = matchesStatus(order.getStatus(), filter);

        boolean extendedStatusMatches;
        Order.OrderExtendedStatus extendedStatus = order.getExtendedStatus();
        if (filter.isAllOrderExtendedStatuses()) {
            extendedStatusMatches = true;
        } else {
            switch (extendedStatus) {
                case UNDEFINED:
                    extendedStatusMatches = filter.isUndefinedOrders();
                    break;
                case PENDING:
                    extendedStatusMatches = filter.isPendingOrders();
                    break;
                case PROCESSING:
                    extendedStatusMatches = filter.isProcessingOrders();
                    break;
                case READY:
                    extendedStatusMatches = filter.isReadyOrders();
                    break;
                case SENDING:
                    extendedStatusMatches = filter.isSendingOrders();
                    break;
                case DELIVERED:
                    extendedStatusMatches = filter.isDeliveredOrders();
                    break;
                default:
                    extendedStatusMatches = false;
                    break;
            }
        }

        return statusMatches && extendedStatusMatches;
    }

    /**
     * Matches non-deleted orders on client, note, the last ten characters of deviceUUID, table
     * name or the last five characters of creationDate, then applies the list filter. Only ids are
     * selected, and the full entities are fetched afterwards. On SQLException the error is logged
     * and reported, and an empty list is returned.
     */
    public static List<Order> searchOrders(String query, final SettingsDTO.OrderListFilter filter) {
        // The query is lowercased with Locale.US and wrapped as a contains pattern; for example,
        // "Ana" becomes "%ana%".
        String text = StringUtils.newBuilder("%").append(query.toLowerCase(Locale.US)).append("%").toString();
        Dao dao;
        List<Order> entities = new ArrayList<>();
        try {
            dao = DatabaseHelper.getInstance().getDao(Order.class);

            // Select the ids of matching orders, joined with their tables
            QueryBuilder queryBuilder = dao.queryBuilder().selectColumns("id");
            // The left join keeps orders that have no table, so they can still match on the other
            // fields.
            queryBuilder.leftJoin(DatabaseHelper.getInstance().getDao(Table.class).queryBuilder());

            Where where = queryBuilder.where();

            where.eq("isDeleted", false);

            where.like("client", new SelectArg(text));
            where.like("note", new SelectArg(text));
            where.raw("substr(" + SqlHelper.qualify("order", "deviceUUID") + ", -10) LIKE ?", new SelectArg(SqlType.STRING, "%" + text + "%"));

            where.raw(SqlHelper.qualify("table", "name") + " LIKE ?", new SelectArg(SqlType.STRING, text));

            //creation date
            StringBuilder creationDate = new StringBuilder();
            // Builds substr(creationDate, length-4, 5), the column's last five characters, which
            // are matched against the same pattern.
            creationDate.append("substr(");
            creationDate.append(SqlHelper.qualify("order", "creationDate"));
            creationDate.append(", length(");
            creationDate.append(SqlHelper.qualify("order", "creationDate"));
            creationDate.append(")-4, 5) LIKE ?");
            where.raw(creationDate.toString(), new SelectArg(SqlType.STRING, text));

            where.or(5);
            where.and(2);

            // The preceding or(5) joined the five text matches into one clause, and and(2) joined
            // that clause with the isDeleted test. applyFilterToQuery's own and(2) attaches its
            // groups to this combined clause.
            applyFilterToQuery(filter, where, null);

            // When the app reports debug mode, the prepared SQL is logged.
            if (((AppInfo) AppContext.appInfo).isDebug()) {
                Logger.debug("m70", "List<Order> searchEntities(String query, OrderListFilter filter) -> generated query:");
                Logger.debug("m70", queryBuilder.prepareStatementString());
            }

            // The query returns orders that hold only ids; getByIds loads the complete entities
            // for them.
            List<Order> list = dao.query(queryBuilder.prepare());
            entities.addAll(EntityRepository.getByIds(Order.class, list));
        } catch (SQLException e) {
            Logger.error("m70", e);
            AppContext.reportException(e);
        }

        return entities;
    }

    /**
     * Each group (status, then extended status) adds one equality per enabled flag, joins them
     * with or(n), and attaches the group to the preceding clause with and(2). The where clause
     * must already hold at least one condition. A group with no flag set adds the always-false "0
     * = 1", so nothing matches. A null filter leaves the query unchanged.
     */
    public static <T extends BaseEntity> void applyFilterToQuery(SettingsDTO.OrderListFilter filter, Where<T, Object> where, String tableName) {
        if (filter == null) return;

        // Status
        if (!filter.isAllOrders()) {
            try {
                // Counts the equalities added so that or(andQty) joins exactly these. Example:
                // with open and paid enabled, two equalities are added, then or(2), then and(2).
                int andQty = 0;
                if (filter.isOpenOrders()) {
                    // With no tableName, eq binds the code as an argument on the unqualified
                    // column. With a tableName, the column is qualified for joined queries and the
                    // code is written into the SQL text.
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.OPEN.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.OPEN.getCode());
                    }
                    andQty++;
                }

                if (filter.isLockedOrders()) {
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.LOCKED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.LOCKED.getCode());
                    }
                    andQty++;
                }

                if (filter.isClosedOrders()) {
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.CLOSED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.CLOSED.getCode());
                    }
                    andQty++;
                }

                if (filter.isVerifiedOrders()) {
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.VERIFIED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.VERIFIED.getCode());
                    }
                    andQty++;
                }

                if (filter.isPaidOrders()) {
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.PAID.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.PAID.getCode());
                    }
                    andQty++;
                }

                if (filter.isCanceledOrders()) {
                    if (tableName == null) {
                        where.eq("status", Order.OrderStatus.CANCELED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "status") + " = " + Order.OrderStatus.CANCELED.getCode());
                    }
                    andQty++;
                }

                if (andQty != 0) {
                    where.or(andQty);
                } else {
                    where.raw("0 = 1");
                }
                where.and(2);
            } catch (SQLException e) {
                // A failure here is logged and reported, and the extended-status group is still
                // attempted.
                Logger.error("m70", e);
                AppContext.reportException(e);
            }
        }

        // Extended Status
        if (!filter.isAllOrderExtendedStatuses()) {
            try {
                int andQty = 0;

                if (filter.isUndefinedOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.UNDEFINED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.UNDEFINED.getCode());
                    }
                    andQty++;
                }

                if (filter.isPendingOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.PENDING.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.PENDING.getCode());
                    }
                    andQty++;
                }

                if (filter.isProcessingOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.PROCESSING.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.PROCESSING.getCode());
                    }
                    andQty++;
                }

                if (filter.isReadyOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.READY.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.READY.getCode());
                    }
                    andQty++;
                }

                if (filter.isSendingOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.SENDING.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.SENDING.getCode());
                    }
                    andQty++;
                }

                if (filter.isDeliveredOrders()) {
                    if (tableName == null) {
                        where.eq("extendedStatus", Order.OrderExtendedStatus.DELIVERED.getCode());
                    } else {
                        where.raw(SqlHelper.qualify(tableName, "extendedStatus") + " = " + Order.OrderExtendedStatus.DELIVERED.getCode());
                    }
                    andQty++;
                }

                if (andQty != 0) {
                    where.or(andQty);
                } else {
                    where.raw("0 = 1");
                }
                where.and(2);
            } catch (SQLException e) {
                // The failure is logged and reported, and the where clause is left as built so
                // far.
                Logger.error("m70", e);
                AppContext.reportException(e);
            }
        }
    }

    /**
     * Reloads the order's saved, non-deleted items and derives the status from them. An unsaved
     * order (id zero or below) has no items and so gives UNDEFINED.
     */
    public static Order.OrderExtendedStatus getExtendedStatus(Order order) {
        // Missing or canceled orders have no extended status
        if (order == null || order.getStatus() == Order.OrderStatus.CANCELED) {
            return Order.OrderExtendedStatus.UNDEFINED;
        }

        // Load the order's items
        List<OrderItem> items = new ArrayList<>();
        if (order.getId() > 0) {
            ArrayList<ColumnCondition> conditions = new ArrayList<>();
            conditions.add(new ColumnCondition("order_id", order.getId(), 1));
            items = EntityRepository.queryNotDeleted(OrderItem.class, conditions);
            for (OrderItem item : items) {
                item.setOrder(order);
            }
        }
        Order.OrderExtendedStatus extendedStatus = deriveExtendedStatus(items);

        return extendedStatus;
    }

    /**
     * Counts items per status, then applies the first rule that fits, among five tracked statuses:
     * REQUESTED, PROCESSING, READY, SENDING and DELIVERED. PENDING when REQUESTED is the only
     * tracked status present; DELIVERED when DELIVERED is the only one; SENDING when SENDING is
     * present with at most DELIVERED besides. READY when READY is present without REQUESTED or
     * PROCESSING; PROCESSING for any other mix; UNDEFINED when none of the five appear.
     */
    public static Order.OrderExtendedStatus deriveExtendedStatus(List<OrderItem> items) {
        // No items
        if (items == null || items.size() == 0) {
            return Order.OrderExtendedStatus.UNDEFINED;
        }

        Order.OrderExtendedStatus extendedStatus;
        // Holds one counter per OrderItemStatus value, indexed by ordinal. Statuses outside the
        // five tracked ones are counted but no rule reads them.
        int[] statusCounters = new int[OrderItem.OrderItemStatus.values().length];
        for (OrderItem item : items) {
            OrderItem.OrderItemStatus status = item.getStatus();
            statusCounters[status.ordinal()]++;
        }

        if (statusCounters[OrderItem.OrderItemStatus.REQUESTED.ordinal()] > 0
                && statusCounters[OrderItem.OrderItemStatus.PROCESSING.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.READY.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.SENDING.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.DELIVERED.ordinal()] == 0
        ) {
            extendedStatus = Order.OrderExtendedStatus.PENDING;
        } else if (statusCounters[OrderItem.OrderItemStatus.DELIVERED.ordinal()] > 0
                && statusCounters[OrderItem.OrderItemStatus.REQUESTED.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.PROCESSING.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.READY.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.SENDING.ordinal()] == 0
        ) {
            extendedStatus = Order.OrderExtendedStatus.DELIVERED;
        } else if (statusCounters[OrderItem.OrderItemStatus.SENDING.ordinal()] > 0
                && statusCounters[OrderItem.OrderItemStatus.REQUESTED.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.PROCESSING.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.READY.ordinal()] == 0
        ) {
            extendedStatus = Order.OrderExtendedStatus.SENDING;
        } else if (statusCounters[OrderItem.OrderItemStatus.READY.ordinal()] > 0
                && statusCounters[OrderItem.OrderItemStatus.REQUESTED.ordinal()] == 0
                && statusCounters[OrderItem.OrderItemStatus.PROCESSING.ordinal()] == 0
        ) {
            // Example: items READY and DELIVERED give READY, while REQUESTED and READY fall
            // through to PROCESSING.
            extendedStatus = Order.OrderExtendedStatus.READY;
        } else if (statusCounters[OrderItem.OrderItemStatus.REQUESTED.ordinal()] > 0
                || statusCounters[OrderItem.OrderItemStatus.PROCESSING.ordinal()] > 0
                || statusCounters[OrderItem.OrderItemStatus.READY.ordinal()] > 0
                || statusCounters[OrderItem.OrderItemStatus.SENDING.ordinal()] > 0
                || statusCounters[OrderItem.OrderItemStatus.DELIVERED.ordinal()] > 0
        ) {
            extendedStatus = Order.OrderExtendedStatus.PROCESSING;
        } else {
            extendedStatus = Order.OrderExtendedStatus.UNDEFINED;
        }

        return extendedStatus;
    }

    /**
     * Removes old orders with their items in two passes, each through persistOrderTree without
     * permanent deletion. The first pass uses the other-orders delay alone. The second uses the
     * open-orders delay together with conditions on the OPEN, LOCKED, CLOSED and VERIFIED status
     * codes.
     */
    public static void refreshOrders(long openOrdersDelayInHours, long otherOrdersDelayInHours) {
        List<Order> entities;

        Class<Order> clazz = Order.class;

        // Hours become milliseconds before being subtracted from now; for example, 24 hours gives
        // 86,400,000 ms.
        long beforeTimeStamp = TrustedTime.now().getMillis() - (otherOrdersDelayInHours * 60 * 60 * 1000);
        entities = EntityRepository.queryByFilter(clazz, new ColumnCondition("timeStamp", beforeTimeStamp, 5));
        for (Order entity : entities) {
            persistOrderTree(entity, false);
        }

        beforeTimeStamp = TrustedTime.now().getMillis() - (openOrdersDelayInHours * 60 * 60 * 1000);
        ArrayList<ColumnCondition> conditions = new ArrayList<>();
        conditions.add(new ColumnCondition("timeStamp", beforeTimeStamp, 5));
        conditions.add(new ColumnCondition("status", Order.OrderStatus.OPEN.getCode(), 6));
        conditions.add(new ColumnCondition("status", Order.OrderStatus.LOCKED.getCode(), 6));
        conditions.add(new ColumnCondition("status", Order.OrderStatus.CLOSED.getCode(), 6));
        conditions.add(new ColumnCondition("status", Order.OrderStatus.VERIFIED.getCode(), 6));
        entities = EntityRepository.queryByFilters(clazz, conditions);
        for (Order entity : entities) {
            persistOrderTree(entity, false);
        }
    }

    /**
     * beginEdit comes before the setters so they are made in edit mode. A session with a device
     * is required.
     */
    public static Order createOrder() {
        Order order = new Order();
        order.beginEdit();
        order.setCreationDate(TrustedTime.now());
        // The new order is unsaved and has no id. It takes the current session device's UUID,
        // which getTableName falls back to when the order has no table.
        order.setDeviceUUID(SessionManager.getInstance().getDevice().getDeviceUUID());
        order.setStatus(Order.OrderStatus.OPEN);
        return order;
    }

    /**
     * Cancels pending edits on the order and every item, then drops both, leaving the manager
     * unusable. Call it once when the edit session ends.
     */
    public void release() {
        if (this.order != null) {
            this.order.cancelEdit();
            this.order = null;
        }

        if (this.items != null) {
            for (OrderItem item : this.items) {
                item.cancelEdit();
            }
            this.items.clear();
            this.items = null;
        }
    }

    /**
     * What happens depends on the item's state. A never-saved item (id 0) just leaves the list. A
     * saved but unsynchronized item leaves the list and is deleted from the repository now. A
     * synchronized item stays in the list, marked deleted with a new timestamp, and is written on
     * the next save.
     */
    public void removeItem(OrderItem orderItem) {
        if (orderItem != null) {
            if (orderItem.getId() == 0) {
                this.items.remove(orderItem);
            } else if (!orderItem.isSynchronized()) {
                this.items.remove(orderItem);
                EntityRepository.deleteEntity(orderItem, false);
            } else {
                orderItem.beginEdit();
                orderItem.setTimeStamp(TrustedTime.now());
                orderItem.setDeleted(true);
            }
        }
    }

    /**
     * Changes status only after two checks, and saves nothing. The user's role must allow the move
     * from the current status, and a move to CLOSED, VERIFIED or PAID needs at least one countable
     * item. Such moves also delete non-countable items and mark everything synchronizable.
     */
    public void changeStatus(Order.OrderStatus toStatus) throws Exception {
        Order order = this.order;

        // Permissions are loaded before rolePermission is read. A null order fails the check and
        // throws.
        PermissionsState.ensureLoaded();
        boolean permissionForward = order != null
                && PrivilegeFlags.isAllowed(PermissionsState.rolePermission, order.getStatus(), toStatus);
        if (!permissionForward) {
            throw new Exception(AppContext.context.getString(R.string.error_current_user_role_without_enough_privileges));
        }

        boolean hasCountableItems = false;
        for (OrderItem orderItem : items) {
            if (OrderItemUtils.isCountable(orderItem)) {
                hasCountableItems = true;
                break;
            }
        }
        if (!hasCountableItems && (toStatus == Order.OrderStatus.CLOSED || toStatus == Order.OrderStatus.VERIFIED || toStatus == Order.OrderStatus.PAID)) {
            throw new Exception(AppContext.context.getString(R.string.error_order_does_not_have_any_item_requested));
        }

        this.order.beginEdit();
        this.order.setStatus(toStatus);

        if (toStatus == Order.OrderStatus.CLOSED || toStatus == Order.OrderStatus.VERIFIED || toStatus == Order.OrderStatus.PAID) {
            if (items != null) {
                // Iterates over an array copy because items are removed from the list inside the
                // loop; removing from an ArrayList while iterating it directly would throw
                // ConcurrentModificationException.
                Object[] xx = items.toArray();
                for (Object x : xx) {
                    OrderItem orderItem = (OrderItem) x;
                    if (!OrderItemUtils.isCountable(orderItem)) {
                        items.remove(orderItem);
                        // Removed items are deleted from the repository immediately, before the
                        // order itself is saved.
                        EntityRepository.deleteEntity(orderItem, EntityRepository.isSyncedOrNull(orderItem));
                    }
                }
            }

            // Marks the order and the remaining items synchronizable with one timestamp; the
            // caller must still call save.
            setTaxFlag(true);
        }
    }

    /**
     * Deletes every item found for the order and then the order itself, passing permanentDelete to
     * each call. Null or unsaved orders are ignored.
     */
    public static void persistOrderTree(final Order order, final boolean permanentDelete) {
        if (order != null && order.getId() > 0) {
            List<OrderItem> items = EntityRepository.queryByFilter(OrderItem.class, new ColumnCondition("order_id", order.getId(), 1));
            for (OrderItem item : items) {
                EntityRepository.deleteEntity(item, permanentDelete);
            }
            EntityRepository.deleteEntity(order, permanentDelete);
        }
    }

    /**
     * Gives the status label, followed by " - " and the extended-status label when that label is
     * non-empty. The extended status is recomputed from the repository.
     */
    public static CharSequence getDisplayTitle(Order order) {
        CharSequence finalTitle;

        String extendedStatus = getExtendedStatus(order).getLabel();

        finalTitle = new StringBuilder().append(getStatusName(order))
                .append(TextUtils.isEmpty(extendedStatus) ? "" : StringUtils.concat(" - ", extendedStatus))
                .toString();

        return finalTitle;
    }

    public static String formatDateTime(Order order) {
        BaseEntity entity = order;
        if (order == null) return "";

        // The pattern is the business DATE_FORMAT parameter followed by " - HH:mm:ss", applied
        // with Joda-Time to the creation date.
        final String shortDateFormat = BusinessUtils.getParamValue(BusinessParamsDTO.ParamType.DATE_FORMAT) + " - HH:mm:ss";
        DateTime timeStamp = order.getCreationDate();

        return timeStamp.toString(shortDateFormat);
    }

    /**
     * Builds a MatrixCursor of search suggestions, one row per order, using Android's suggestion
     * column names. The shortcut column exists only with shortcutSupport, and each row then gets
     * one extra value, because row length must equal the column count.
     */
    public static MatrixCursor toSearchCursor(final List<Order> orders, boolean shortcutSupport) {

        final String COL_ID = "_id";
        final String COL_SUGGEST_TEXT_1 = "suggest_text_1";
        final String COL_SUGGEST_TEXT_2 = "suggest_text_2";
        final String COL_SUGGEST_INTENT_DATA = "suggest_intent_data_id";
        final String COL_SUGGEST_SHORTCUT_ID = "suggest_shortcut_id";

        List<String> columnsList = new ArrayList<>();
        columnsList.add(COL_ID);
        columnsList.add(COL_SUGGEST_TEXT_1);
        columnsList.add(COL_SUGGEST_TEXT_2);
        columnsList.add(COL_SUGGEST_INTENT_DATA);
        if (shortcutSupport) {
            columnsList.add(COL_SUGGEST_SHORTCUT_ID);
        }
        String[] columns = columnsList.toArray(new String[0]);

        MatrixCursor orderCursor = new MatrixCursor(columns);
        for (Order order : orders) {
            List<Object> rowList = new ArrayList<>();
            rowList.add(order.getId());

            // First suggestion line
            float tot = BusinessUtils.getParams().getBoolean(BusinessParamsDTO.ParamType.SHOW_TAX) ? getTotalWithTax(order, true) : order.getAmount();
            String number = String.valueOf(order.getCreationDate().getMillis());
            // Joins table, owner, number and note, each optional part followed by ", " when
            // present. The "#" number follows the same last-five-digits rule as buildLabel.
            String subtitle = (TextUtils.isEmpty(getTableName(order)) ? "" : getTableName(order) + ", ")
                    + (TextUtils.isEmpty(getOwnerName(order)) ? "" : getOwnerName(order) + ", ")
                    + StringUtils.newBuilder("#").append(number.substring(number.length() - 5, number.length())).toString() + ", "
                    + (TextUtils.isEmpty(getNote(order)) ? "" : getNote(order));
            rowList.add(subtitle);

            // Second suggestion line
            String title = order.getStatus().getLabel()
                    + ", " + formatDateTime(order)
                    + ", " + DefaultDateFormat.formatAmount(tot);
            rowList.add(title);

            // The id cast to int fills the intent data column and, when enabled, the shortcut
            // column.
            int rowId = (int) order.getId();
            rowList.add(rowId);

            if (shortcutSupport) {
                rowList.add(rowId);
            }

            orderCursor.addRow(rowList);
        }

        return orderCursor;
    }

    /**
     * Casts both arguments to Order and compares them by the configured key; descending variants
     * negate the ascending result. A key not listed in the switch leaves the orders equal (0).
     */
    public static class OrderSortComparator implements Comparator {

        public SettingsDTO.OrderListSort sort;

        public OrderSortComparator(final SettingsDTO.OrderListSort sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Object orderOne, Object orderTwo) {
            int cmp = 0;
            switch (sort) {
                case TIMESTAMP_ASC:
                    cmp = compareTimestamp((Order) orderOne, (Order) orderTwo);
                    break;
                case TIMESTAMP_DESC:
                    cmp = compareTimestamp((Order) orderOne, (Order) orderTwo) * (-1);
                    break;
                case TABLE_ASC:
                    cmp = compareTable((Order) orderOne, (Order) orderTwo);
                    break;
                case TABLE_DESC:
                    cmp = compareTable((Order) orderOne, (Order) orderTwo) * (-1);
                    break;
                case OWNER_ASC:
                    cmp = compareOwner((Order) orderOne, (Order) orderTwo);
                    break;
                case OWNER_DESC:
                    cmp = compareOwner((Order) orderOne, (Order) orderTwo) * (-1);
                    break;
                case STATUS_ASC:
                    cmp = compareStatus((Order) orderOne, (Order) orderTwo);
                    break;
                case STATUS_DESC:
                    cmp = compareStatus((Order) orderOne, (Order) orderTwo) * (-1);
                    break;
                case EXTENDED_STATUS_ASC:
                    cmp = compareExtendedStatus((Order) orderOne, (Order) orderTwo);
                    break;
                case EXTENDED_STATUS_DESC:
                    cmp = compareExtendedStatus((Order) orderOne, (Order) orderTwo) * (-1);
                    break;
                case DELIVERY_DATE_ASC:
                    // Delivery-date sorts need both orders to have a non-null delivery date.
                    DateTime dateOne = ((Order) orderOne).getDeliveryDate();
                    DateTime dateTwo = ((Order) orderTwo).getDeliveryDate();
                    cmp = dateOne.compareTo(dateTwo);
                    break;
                case DELIVERY_DATE_DESC:
                    DateTime dateOne2 = ((Order) orderOne).getDeliveryDate();
                    DateTime dateTwo2 = ((Order) orderTwo).getDeliveryDate();
                    cmp = dateOne2.compareTo(dateTwo2) * (-1);
                    break;
            }

            return cmp;
        }

        public final int compareTimestamp(Order orderOne, Order orderTwo) {
            return Long.valueOf(orderOne.getTimeStamp2().getMillis()).compareTo(Long.valueOf(orderTwo.getTimeStamp2().getMillis()));
        }

        /**
         * Null-safe string comparison, shared by the helpers below: two nulls are equal, and a
         * null sorts before any string in ascending order.
         */
        public final int compareTable(Order orderOne, Order orderTwo) {
            String one = getTableName(orderOne);
            String two = getTableName(orderTwo);

            return (one == null && two == null) ? 0 : (one == null ? -1 : (two == null ? 1 : one.compareTo(two)));
        }

        public final int compareOwner(Order orderOne, Order orderTwo) {
            String one = orderOne.getClient();
            String two = orderTwo.getClient();

            return (one == null && two == null) ? 0 : (one == null ? -1 : (two == null ? 1 : one.compareTo(two)));
        }

        public final int compareStatus(Order orderOne, Order orderTwo) {
            String one = orderOne.getStatus().getLabel();
            String two = orderTwo.getStatus().getLabel();

            return (one == null && two == null) ? 0 : (one == null ? -1 : (two == null ? 1 : one.compareTo(two)));
        }

        /**
         * Each comparison reloads both orders' items through getExtendedStatus, so sorting by this
         * key queries the repository on every comparison.
         */
        public final int compareExtendedStatus(Order orderOne, Order orderTwo) {
            String one = OrderManager.getExtendedStatus(orderOne).getLabel();
            String two = OrderManager.getExtendedStatus(orderTwo).getLabel();

            return (one == null && two == null) ? 0 : (one == null ? -1 : (two == null ? 1 : one.compareTo(two)));
        }
    }

    /**
     * Without search text, keeps the orders that match orderListFilter, or all of them when it is
     * null. With text, runs searchOrders and keeps the list's orders that appear in its results,
     * compared with equals. The result is sorted when sort is given.
     */
    public static List<Order> filterOrders(List<Order> list, CharSequence filter, SettingsDTO.OrderListFilter orderListFilter, Comparator<Order> sort) {
        List<Order> entitiesFiltered = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) {
            // No search text: filter by status only
            if (orderListFilter == null) {
                entitiesFiltered.addAll(list);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Order o = list.get(i);
                    if (OrderManager.matchesFilter(o, orderListFilter)) {
                        entitiesFiltered.add(o);
                    }
                }
            }
        } else { // Keep only the orders returned by the text search
            List<Order> entities = searchOrders(filter.toString(), orderListFilter);
            for (int i = 0; i < list.size(); i++) {
                BaseEntity entity = list.get(i);
                if (((AppInfo) AppContext.appInfo).isDebug()) {
                    // In debug mode, warns when a search result shares a guid with a list entry
                    // but is not equal to it, since contains would then miss that order.
                    for (Order order2 : entities) {
                        if (order2.getGuid().equals(entity.getGuid()) && !order2.equals(entity)) {
                            Logger.warn("m70", "Duplicate entity!");
                        }
                    }
                }

                if (entities.contains(entity)) {
                    entitiesFiltered.add((Order) entity);
                }
            }
        }

        if (sort != null) {
            Collections.sort(entitiesFiltered, sort);
        }

        return entitiesFiltered;
    }

    public static List<Order> getAllOrders() {
        return loadOrders(null, null, null, null);
    }

    public static List<Order> getOrdersByStatus(Order.OrderStatus status, Table table, Comparator<Order> sort) {
        return loadOrders(null, table, status, sort);
    }

    public static List<Order> getOrdersForTable(final Table table, final Order.OrderStatus status) {
        return loadOrders(null, table, status, null);
    }

    /**
     * Runs a first unfiltered query only to record the newest timeStamp2. A second query with the
     * requested filters supplies the returned list.
     */
    public static List<Order> loadOrders(String deviceUUID, Table table, Order.OrderStatus status, Comparator<Order> sort) {
        List<Order> orders;

        // Load all orders with no filter
        orders = queryOrders(null, null, null, new OrderSortComparator(SettingsDTO.OrderListSort.TIMESTAMP_DESC));

        // Update after timestamp with newest value
        if (orders.size() > 0) {
            Order order = orders.get(0);
            DateTime newestDateTime = order.getTimeStamp2();
            // The newest timestamp is stored only if it falls within the last 48 hours; older
            // values leave the preference unchanged.
            DateTime newestDateTimeAllowed = TrustedTime.now().minusHours(48);
            if (newestDateTime.isAfter(newestDateTimeAllowed)) {
                Preferences.putLong("LOFATSPK", newestDateTime.getMillis());
            }
        }

        // Load final orders list
        orders = queryOrders(deviceUUID, table, status, sort);

        return orders;
    }

    /**
     * Always adds a synchronizable condition with a null value, plus device, table and status
     * conditions when given. Matching non-deleted orders get the passed table object set on them
     * and are sorted when sort is non-null.
     */
    public static List<Order> queryOrders(String deviceUUID, final Table table, Order.OrderStatus status, Comparator<Order> sort) {
        ArrayList<ColumnCondition> conditions = new ArrayList<>();

        conditions.add(new ColumnCondition("synchronizable", null, 8));
        if (!TextUtils.isEmpty(deviceUUID)) {
            conditions.add(new ColumnCondition("deviceUUID", deviceUUID, 1));
        }
        if (table != null) {
            // The unassigned table is recognised by comparing ids with a newly created unassigned
            // table, and is matched with a null table_id condition.
            if (table.getId() == TableLocations.createUnassignedTable().getId()) {
                conditions.add(new ColumnCondition("table_id", null, 8));
            } else {
                conditions.add(new ColumnCondition("table_id", table.getId(), 1));
            }
        }
        if (status != null) {
            conditions.add(new ColumnCondition("status", status.getCode(), 1));
        }

        List<Order> orders = EntityRepository.queryNotDeleted(Order.class, conditions);
        if (table != null) {
            for (Order order : orders) {
                order.setTable(table);
            }
        }

        if (sort != null) {
            Collections.sort(orders, sort);
        }

        return orders;
    }

    /**
     * The order must be non-null, because the fallback branch reads its deviceUUID. A table with
     * id -1 counts as none. Then the formatted device id is used, or the localized not-assigned
     * text if that is empty.
     */
    public static String getTableName(Order order) {
        String tableName = "";
        if (order != null && order.getTable() != null && order.getTable().getId() != -1) {
            tableName = order.getTable().getName();
        } else {
            String deviceUUID = order.getDeviceUUID();
            tableName = DeviceSession.formatDeviceId(deviceUUID);
            if (TextUtils.isEmpty(tableName)) {
                tableName = AppContext.context.getString(R.string.not_assigned);
            }
        }
        return tableName;
    }

    /**
     * Returns the note, or an empty string when it is empty; the order must be non-null.
     */
    public static CharSequence getNote(Order order) {
        CharSequence output = "";
        if (!TextUtils.isEmpty(order.getNote())) {
            output = order.getNote();
        }

        return output;
    }

    /**
     * Returns OPEN orders followed by LOCKED ones, unsorted. Each loadOrders call also repeats its
     * unfiltered newest-timestamp query.
     */
    public static List<Order> getActiveOrders(Table table) {
        List<Order> activeOrders = new ArrayList<>();
        activeOrders = loadOrders(null, table, Order.OrderStatus.OPEN, null);
        List<Order> lockedOrders = loadOrders(null, table, Order.OrderStatus.LOCKED, null);
        activeOrders.addAll(lockedOrders);

        return activeOrders;
    }

    /**
     * An empty client name shows as the localized anonymous text; a null order gives an empty
     * string.
     */
    public static CharSequence getOwnerName(Order order) {
        CharSequence ownerName = "";
        if (order != null) {
            ownerName = TextUtils.isEmpty(order.getClient()) ? AppContext.context.getString(R.string.anonymous) : order.getClient();
        }

        return ownerName;
    }

    /**
     * Returns the status label, or an empty string for a null order.
     */
    public static CharSequence getStatusName(Order order) {
        CharSequence statusName = "";
        if (order != null) {
            statusName = order.getStatus().getLabel();
        }

        return statusName;
    }
}

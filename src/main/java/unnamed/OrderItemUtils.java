/*
 * Static helpers for order items: database text search, in-memory filtering and sorting, status
 * and editing checks, price totals and search-suggestion cursors. searchItems builds an ORMLite
 * query over items joined to their orders, then hands the same Where to applyFilter, which adds
 * status conditions and the order-level filter. filterEntities uses that search or, when the text
 * holds a serialized filter, matchesFilter. The mutators updateAmount and changeStatus check rules
 * and privileges first and call beginEdit before any setter. Totals add modifier amounts to the
 * unit price before quantity, discount and tax are applied.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OrderItemUtils {

    public static final int NONE = 0;

    public static List<OrderItem> searchItems(String term, SettingsDTO.OrderItemListFilterForOrderItems filter) {
        // The term is lowercased with Locale.US so the result does not depend on the device
        // locale, then wrapped for LIKE. For example, "Cola" becomes "%cola%".
        final String search = StringUtils.newBuilder("%").append(term.toLowerCase(Locale.US)).append("%").toString();

        List<OrderItem> filterResponse = new ArrayList<>();

        try {
            Dao dao = DatabaseHelper.getInstance().getDao(OrderItem.class);
            QueryBuilder qb = dao.queryBuilder().selectColumns("id");
            // The join makes the order's client, note and creationDate columns available to the
            // raw clauses below.
            qb.join(DatabaseHelper.getInstance().getDao(Order.class).queryBuilder());

            // ORMLite keeps clauses on a stack. or(5) merges the last five clauses (item note,
            // product subquery, order client, order note, date tail), and and(2) then joins that
            // group with isDeleted = false. This leaves one clause for applyFilter to build on.
            Where where = qb.where();
            where.eq("isDeleted", Boolean.FALSE);
            where.like("note", new SelectArg(search));
            // The subquery matches when the item's product has a name or description that fits the
            // pattern. It takes the pattern twice, once for each LIKE.
            String concatSTR = ColumnNames.column("orderitem", "product_id")
                    + " in (SELECT `id` FROM `product` WHERE `id` = "
                    + ColumnNames.column("orderitem", "product_id")
                    + " AND (`name` LIKE ? OR `description` LIKE ?))";
            where.raw(concatSTR, new SelectArg(SqlType.STRING, search), new SelectArg(SqlType.STRING, search));
            where.raw(ColumnNames.column("order", "client") + " LIKE ?", new SelectArg(SqlType.STRING, search));
            where.raw(ColumnNames.column("order", "note") + " LIKE ?", new SelectArg(SqlType.STRING, search));
            // matches against the last five characters of the order's creation date
            where.raw("substr(" + ColumnNames.column("order", "creationDate") + ", length("
                    + ColumnNames.column("order", "creationDate") + ")-4, 5) LIKE ?",
                    new SelectArg(SqlType.STRING, search));
            where.or(5);

            where.and(2);

            // applyFilter ANDs its conditions onto the single clause built above. A null or
            // all-items filter leaves the query unchanged.
            applyFilter(filter, where);
            // The generated SQL is logged only in debug builds.
            if (((AppInfo) AppContext.appInfo).isDebug()) {
                Logger.debug("s60", "List<OrderItem> searchEntities(String query, OrderItemListFilterForOrderItems filter) -> generated query:");
                Logger.debug("s60", qb.prepareStatementString());
            }

            // dao.query returns id-only items, and EntityRepository.getByIds loads them by those
            // ids. addAll runs only after that call succeeds.
            filterResponse.addAll(EntityRepository.getByIds(OrderItem.class, dao.query(qb.prepare())));
        } catch (SQLException e) {
            // On SQLException the error is logged and reported, and the method returns an empty
            // list instead of throwing.
            Logger.error("s60", e);
            AppContext.reportException(e);
        }
        return filterResponse;
    }

    /**
     * In-memory counterpart of applyFilter. The order-level filter is checked first, then the
     * all-items flag, then the flag for the item's status. PROCESSING maps to the preparing flag
     * and READY to the prepared flag, and any other status passes.
     */
    public static boolean matchesFilter(OrderItem item, SettingsDTO.OrderItemListFilter filter) {
        if (!OrderManager.matchesFilter(item.getOrder(), filter.getOrderListFilter())) {
            return false;
        }

        if (filter.isAllOrderItems()) {
            return true;
        }

        switch (item.getStatus()) {

            case OPEN:
                return filter.isOpenOrderItems();

            case REQUESTED:
                return filter.isRequestedOrderItems();

            case PROCESSING:
                return filter.isPreparingOrderItems();

            case READY:
                return filter.isPreparedOrderItems();

            case SENDING:
                return filter.isSendingOrderItems();

            case DELIVERED:
                return filter.isDeliveredOrderItems();

            case CANCELED:
                return filter.isCanceledOrderItems();

            default:
                return true;
        }
    }

    /**
     * In percentage mode the modifier's amount is a fraction of the price f. For example, amount
     * 0.1, price 20 and quantity 2 give 0.1 × 20 × 2 = 4. Otherwise the amount goes through
     * PriceResolver.resolveAmount and is multiplied by n.
     */
    public static float calculateModifierAmount(float f, ItemModifier itemModifier, float n, Float n2) {
        if (itemModifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE)) {
            return itemModifier.getAmount() * f * n;
        }
        return PriceResolver.resolveAmount(itemModifier.getAmount()) * n;
    }

    /**
     * Both checks must pass. The privilege check runs first, and validity is evaluated only if it
     * succeeds. Unlike changeStatus, this returns false instead of throwing.
     */
    public static boolean canChangeStatus(final OrderItem orderItem, final OrderItem.OrderItemStatus orderItemStatus,
                                          final boolean reChange) {
        return hasPrivilegeForStatus(orderItem, orderItemStatus, reChange) && isStatusChangeValid(orderItem,
                orderItemStatus, reChange);
    }

    /**
     * Each selected status pushes an eq clause, and or(n) merges them. For example, open plus
     * ready gives status = OPEN OR status = READY. With no status selected, "0 = 1" makes the
     * query match nothing. and(2) then joins this group with the clause already on the stack, so
     * the Where must hold one beforehand. After that, the order filter is applied using the
     * "order" table name.
     */
    public static void applyFilter(final SettingsDTO.OrderItemListFilterForOrderItems filter, final Where<OrderItem, Object> where) {
        if (filter == null || filter.isAllOrderItems()) {
            return;
        }
        try {
            int n = 0;
            if (filter.isOpenOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.OPEN.getCode());
                ++n;
            }
            if (filter.isRequestedOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.REQUESTED.getCode());
                ++n;
            }
            if (filter.isPreparingOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.PROCESSING.getCode());
                ++n;
            }
            if (filter.isPreparedOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.READY.getCode());
                ++n;
            }
            if (filter.isSendingOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.SENDING.getCode());
                ++n;
            }
            if (filter.isDeliveredOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.DELIVERED.getCode());
                ++n;
            }
            if (filter.isCanceledOrderItems()) {
                where.eq("status", OrderItem.OrderItemStatus.CANCELED.getCode());
                ++n;
            }
            if (n != 0) {
                where.or(n);
            }
            else {
                // no status selected: match nothing
                where.raw("0 = 1");
            }
            where.and(2);
            OrderManager.applyFilterToQuery(filter.getOrderListFilter(), where, "order");
        }
        catch (SQLException ex) {
            // A failure is logged and reported, not thrown, and the Where may be left with only
            // some of its clauses.
            Logger.error("s60", ex);
            AppContext.reportException(ex);
        }
    }

    /**
     * Returns true only for a non-null item whose order is OPEN, CLOSED, VERIFIED or PAID, whose
     * own status is not DELIVERED, and whose current user holds the details-editing privilege. The
     * item's order must be set.
     */
    public static boolean isDetailsEditable(final OrderItem orderItem) {
        return orderItem != null && (orderItem.getOrder().getStatus() == Order.OrderStatus.OPEN || orderItem.getOrder().getStatus() == Order.OrderStatus.CLOSED
                || orderItem.getOrder().getStatus() == Order.OrderStatus.VERIFIED || orderItem.getOrder().getStatus() == Order.OrderStatus.PAID)
                && orderItem.getStatus() != OrderItem.OrderItemStatus.DELIVERED
                && PermissionsState.hasPrivilege(orderItem, UserPrivileges.Privilege.EDIT_ORDER_ITEM_DETAILS);
    }

    /**
     * Throwing variant of isAmountEditable. It raises an exception with a localized message so
     * callers such as updateAmount stop before changing anything.
     */
    public static boolean checkAmountEditable(final OrderItem orderItem) throws Exception {
        if (!isAmountEditable(orderItem)) {
            throw new Exception(AppContext.context.getString(R.string.error_order_item_not_editable));
        }
        return true;
    }

    /**
     * order must not be null, because its synchronized flag is copied onto the item. With a null
     * price, the selected name is null and the amount is 0. The discount is still computed through
     * PriceResolver.calculateDiscount from the price and the quantity n.
     */
    public static OrderItem createOrderItem(final Order order, final Product product, final Price price, final float n) {
        final OrderItem orderItem = new OrderItem();
        // beginEdit is called before any setter, in the same way updateAmount and changeStatus do
        // it.
        orderItem.beginEdit();
        orderItem.setTimeStamp(TrustedTime.now());
        orderItem.setOrder(order);
        orderItem.setProduct(product);
        String name;
        if (price == null) {
            name = null;
        }
        else {
            name = price.getName();
        }
        orderItem.setSelectedPriceName(name);
        float resolveAmount;
        if (price == null) {
            resolveAmount = 0.0f;
        }
        else {
            resolveAmount = PriceResolver.resolveAmount(price.getAmount());
        }
        orderItem.setSelectedPriceAmount(resolveAmount);
        orderItem.setQuantity(n);
        orderItem.setDiscount(PriceResolver.calculateDiscount(price, n));
        orderItem.setStatus(OrderItem.OrderItemStatus.OPEN);
        orderItem.setSynchronizable(order.isSynchronized());
        return orderItem;
    }

    /**
     * The total is (unit price + sum of modifiers) × quantity × (1 − discount) × (1 + tax), and
     * tax is skipped when n4 is null. Modifiers are priced from the unit price and their own
     * quantity. Example: unit price 10 and one 0.1 percentage modifier give 10 + 1 = 11; × 3 = 33;
     * discount 0.1 gives 29.7; tax 0.2 gives 35.64.
     */
    public static float calculateTotal(final float n, final List<ItemModifier> list, final float n2, final float n3, final Float n4) {
        float n5 = 0.0f;
        for (final ItemModifier itemModifier : list) {
            n5 += calculateModifierAmount(n, itemModifier, itemModifier.getQuantity(), null);
        }
        final float n6 = (n + n5) * n2;
        final float n7 = n6 * (1.0f - n3);
        if (n4 != null) {
            return n7 * (1.0f + n4);
        }
        return n7;
    }

    /**
     * Builds a MatrixCursor using Android search-suggestion column names, one row per item. When b
     * is true, a fifth shortcut-id column is added. Text 1 is "name, description", or just the
     * name when there is no description. Text 2 is the note (if any) plus ", ", then the localized
     * order label and the order's receipt text.
     */
    public static Cursor buildSearchCursor(final List<OrderItem> list, final boolean b) {
        final String[] array = new String[b ? 5 : 4];
        array[0] = "_id";
        array[1] = "suggest_text_1";
        array[2] = "suggest_text_2";
        array[3] = "suggest_intent_data_id";
        if (b) {
            array[4] = "suggest_shortcut_id";
        }
        final MatrixCursor matrixCursor = new MatrixCursor(array);
        for (final OrderItem orderItem : list) {
            final Object[] array2 = new Object[b ? 5 : 4];
            // The item id fills _id, the intent data id and, when present, the shortcut id.
            array2[0] = orderItem.getId();
            final StringBuilder sb = new StringBuilder();
            sb.append(orderItem.getProduct().getName());
            String s;
            if (TextUtils.isEmpty(orderItem.getProduct().getDescription())) {
                s = "";
            }
            else {
                final StringBuilder append = StringUtils.newBuilder(", ");
                append.append(orderItem.getProduct().getDescription());
                s = append.toString();
            }
            sb.append(s);
            array2[1] = sb.toString();
            final StringBuilder sb2 = new StringBuilder();
            String s2;
            if (TextUtils.isEmpty(getNoteText(orderItem))) {
                s2 = "";
            }
            else {
                final StringBuilder append2 = new StringBuilder();
                append2.append(getNoteText(orderItem));
                append2.append(", ");
                s2 = append2.toString();
            }
            sb2.append(s2);
            sb2.append(AppContext.context.getString(R.string.order));
            sb2.append(": ");
            sb2.append(new OrderViewModel(orderItem.getOrder()).getReceiptText(false));
            array2[2] = sb2.toString();
            array2[3] = orderItem.getId();
            if (b) {
                array2[4] = orderItem.getId();
            }
            matrixCursor.addRow(array2);
        }
        return matrixCursor;
    }

    /**
     * Returns a new list and never modifies the input; deleted items are always dropped. With
     * empty text, every non-deleted item is kept. Otherwise the text is first tried as a
     * serialized OrderItemListFilter through ColorBlender.deserialize. If that fails, a database
     * search runs with the current settings' filter, and only list items contained in its results
     * are kept. The kept items stay in input order unless a comparator is given.
     */
    public static List<OrderItem> filterEntities(final List<OrderItem> list, final CharSequence charSequence, final Comparator<OrderItem> comparator) {
        final ArrayList<OrderItem> list2 = new ArrayList<OrderItem>();
        if (TextUtils.isEmpty(charSequence)) {
            for (int i = 0; i < list.size(); ++i) {
                final OrderItem orderItem = list.get(i);
                if (!orderItem.isDeleted()) {
                    list2.add(orderItem);
                }
            }
        }
        else {
            final Serializable deserialize = ColorBlender.deserialize(charSequence.toString());
            SettingsDTO.OrderItemListFilter orderItemListFilter;
            if (deserialize instanceof SettingsDTO.OrderItemListFilter) {
                orderItemListFilter = (SettingsDTO.OrderItemListFilter) deserialize;
            }
            else {
                orderItemListFilter = null;
            }
            if (orderItemListFilter == null) {
                final List<OrderItem> searchItems = searchItems(charSequence.toString(), SettingsManager.getInstance().getSettings().getOrderItemListFilter());
                for (int j = 0; j < list.size(); ++j) {
                    final OrderItem orderItem2 = list.get(j);
                    if (!orderItem2.isDeleted() && searchItems.contains(orderItem2)) {
                        list2.add(orderItem2);
                    }
                }
            }
            else {
                for (int k = 0; k < list.size(); ++k) {
                    final OrderItem orderItem3 = list.get(k);
                    if (!orderItem3.isDeleted() && matchesFilter(orderItem3, orderItemListFilter)) {
                        list2.add(orderItem3);
                    }
                }
            }
        }
        if (comparator != null) {
            Collections.sort(list2, comparator);
        }
        return list2;
    }

    /**
     * REQUESTED, PROCESSING, READY, SENDING and DELIVERED count as in progress. OPEN and CANCELED
     * do not.
     */
    public static boolean isInProgressStatus(final OrderItem.OrderItemStatus orderItemStatus) {
        return orderItemStatus == OrderItem.OrderItemStatus.REQUESTED || orderItemStatus == OrderItem.OrderItemStatus.PROCESSING || orderItemStatus == OrderItem.OrderItemStatus.READY || orderItemStatus == OrderItem.OrderItemStatus.SENDING || orderItemStatus == OrderItem.OrderItemStatus.DELIVERED;
    }

    public static boolean isCountable(final OrderItem orderItem) {
        // A null item, a deleted item or one with a status that is not in progress is never
        // counted.
        return orderItem != null && !orderItem.isDeleted() && isInProgressStatus(orderItem.getStatus());
    }

    public static boolean isAmountEditable(final OrderItem orderItem) {
        // Returns true only when the order is OPEN, the item is OPEN or REQUESTED, and the user
        // holds the total-amount privilege. A null item gives false.
        return orderItem != null && orderItem.getOrder().getStatus() == Order.OrderStatus.OPEN && (orderItem.getStatus() == OrderItem.OrderItemStatus.OPEN || orderItem.getStatus() == OrderItem.OrderItemStatus.REQUESTED) && PermissionsState.hasPrivilege(orderItem, UserPrivileges.Privilege.EDIT_ORDER_ITEM_TOTAL_AMOUNT);
    }

    /**
     * Re-applying the current status with b set is always allowed, with no privilege check.
     * Otherwise OPEN and CANCELED need explicit privileges. The other targets ask
     * PermissionsState.hasExtendedStatus with the matching order extended status; for example,
     * REQUESTED maps to PENDING. Any other status gives false.
     */
    public static boolean hasPrivilegeForStatus(final OrderItem orderItem, final OrderItem.OrderItemStatus orderItemStatus, final boolean b) {
        boolean b2 = true;
        if (orderItem.getStatus().equals(orderItemStatus) && b) {
            return true;
        }
        b2 = false;
        switch (orderItemStatus) {
            default: {
                return b2;
            }
            case OPEN: {
                return PermissionsState.hasPrivilege(orderItem, UserPrivileges.Privilege.OPEN_ORDER_ITEM);
            }
            case REQUESTED: {
                return PermissionsState.hasExtendedStatus(orderItem, Order.OrderExtendedStatus.PENDING);
            }
            case PROCESSING: {
                return PermissionsState.hasExtendedStatus(orderItem, Order.OrderExtendedStatus.PROCESSING);
            }
            case READY: {
                return PermissionsState.hasExtendedStatus(orderItem, Order.OrderExtendedStatus.READY);
            }
            case SENDING: {
                return PermissionsState.hasExtendedStatus(orderItem, Order.OrderExtendedStatus.SENDING);
            }
            case DELIVERED: {
                return PermissionsState.hasExtendedStatus(orderItem, Order.OrderExtendedStatus.DELIVERED);
            }
            case CANCELED:
                return PermissionsState.hasPrivilege(orderItem, UserPrivileges.Privilege.CANCEL_ORDER_ITEM);
        }
    }

    /**
     * Two rules must both hold. First, quantity must be above 0 unless the target is OPEN or
     * CANCELED. Second, either the status is unchanged with b set, or it changes while the order
     * is OPEN, or the order is CLOSED, VERIFIED or PAID and both the old and new statuses are in
     * progress. Example: in a PAID order, READY to DELIVERED is valid but READY to OPEN is not.
     */
    public static boolean isStatusChangeValid(final OrderItem orderItem, final OrderItem.OrderItemStatus orderItemStatus, final boolean b) {
        final Order.OrderStatus status = orderItem.getOrder().getStatus();
        final OrderItem.OrderItemStatus status2 = orderItem.getStatus();
        return (orderItem.getQuantity() > 0.0f || orderItemStatus == OrderItem.OrderItemStatus.OPEN || orderItemStatus == OrderItem.OrderItemStatus.CANCELED) && ((orderItemStatus == status2 && b) || (orderItemStatus != status2 && (status == Order.OrderStatus.OPEN || ((status == Order.OrderStatus.CLOSED || status == Order.OrderStatus.VERIFIED || status == Order.OrderStatus.PAID) && isInProgressStatus(status2) && isInProgressStatus(orderItemStatus)))));
    }

    /**
     * Never returns null: a null or empty note becomes "".
     */
    public static CharSequence getNoteText(final OrderItem orderItem) {
        if (TextUtils.isEmpty(orderItem.getNote())) {
            return "";
        }
        return orderItem.getNote();
    }

    /**
     * Each modifier adds "✓ name, ", and the last two characters drop the trailing ", ". A
     * non-empty s is appended as "• s", after a separator when modifiers exist. Example: modifiers
     * A and B with s "hot" give "✓ A, ✓ B, • hot". An empty list with empty s gives "".
     */
    public static String buildModifiersText(final List<ItemModifier> list, final String s) {
        String s2 = "";
        for (final ItemModifier itemModifier : list) {
            final StringBuilder append = StringUtils.newBuilder(s2, "✓ ");
            append.append(itemModifier.getName());
            append.append(", ");
            s2 = append.toString();
        }
        if (!TextUtils.isEmpty(s2)) {
            s2 = s2.substring(0, s2.length() - 2);
        }
        if (!TextUtils.isEmpty(s)) {
            if (!TextUtils.isEmpty(s2)) {
                s2 = StringUtils.concat(s2, ", ");
            }
            s2 = StringUtils.concat(s2, "• ", s);
        }
        return s2;
    }

    /**
     * Loads the other non-deleted items of the same saved order, points each at this order
     * instance and clears its selected flag. The given item is flagged last, so it stays selected
     * even if a loaded copy of it was cleared. An order that is null or has id 0 or below skips
     * the query, and only the given item is flagged.
     */
    public static void selectItem(final OrderItem orderItem) {
        final Order order = orderItem.getOrder();
        List<OrderItem> findItemsForOrder;
        if (order != null && order.getId() > 0) {
            final ArrayList<ColumnCondition> list = new ArrayList<ColumnCondition>();
            list.add(new ColumnCondition("order_id", order.getId(), 1));
            findItemsForOrder = EntityRepository.queryNotDeleted(OrderItem.class, list);
            for (final OrderItem orderItem2 : findItemsForOrder) {
                orderItem2.setOrder(order);
            }
        }
        else {
            findItemsForOrder = new ArrayList<OrderItem>();
        }
        for (final OrderItem orderItem2 : findItemsForOrder) {
            orderItem2.setSelected(false);
        }
        orderItem.setSelected(true);
    }

    /**
     * With a null order no condition is added, so every non-deleted item is returned. Otherwise
     * each loaded item is pointed at the passed order instance.
     */
    public static List<OrderItem> findItemsForOrder(final Order order, OrderItem.OrderItemStatus status) {
        final ArrayList<ColumnCondition> list = new ArrayList<ColumnCondition>();
        if (order != null) {
            list.add(new ColumnCondition("order_id", order.getId(), 1));
        }
        final List<OrderItem> queryNotDeleted = EntityRepository.queryNotDeleted(OrderItem.class, list);
        if (order != null) {
            for (final OrderItem orderItem : queryNotDeleted) {
                orderItem.setOrder(order);
            }
        }
        return queryNotDeleted;
    }

    /**
     * b includes the stored discount and b2 includes the order's tax value. When either is off, 0
     * is passed, which leaves the total unchanged by that factor.
     */
    public static float calculateItemTotal(final OrderItem orderItem, final boolean b, final boolean b2) {
        return calculateTotal(orderItem.getSelectedPriceAmount(), orderItem.getModifiers(), orderItem.getQuantity(),
                b ? orderItem.getDiscount() : 0.0f, b2 ?
                        orderItem.getOrder().getTaxValue() : 0.0f);
    }

    /**
     * An unchanged quantity returns early, before the editability check, so that call never
     * throws. Otherwise the discount is recomputed for the new quantity from the price that
     * PriceResolver resolves by product and selected price name.
     */
    public static void updateAmount(final OrderItem orderItem, final float n) throws Exception {
        if (orderItem.getQuantity() == n) {
            return;
        }
        checkAmountEditable(orderItem);
        orderItem.beginEdit();
        orderItem.setTimeStamp(TrustedTime.now());
        orderItem.setQuantity(n);
        orderItem.setDiscount(PriceResolver.calculateDiscount(PriceResolver.resolvePrice(orderItem.getProduct(),
                orderItem.getSelectedPriceName()), n));
    }

    /**
     * Validity is checked before privileges, and each check throws with a localized message. The
     * validity message lists the current item status, the order status and the target status. The
     * item is edited only after both checks pass.
     */
    public static void changeStatus(final OrderItem orderItem, final OrderItem.OrderItemStatus orderItemStatus,
                                    final boolean reChange) throws Exception {
        if (!isStatusChangeValid(orderItem, orderItemStatus, reChange)) {
            throw new Exception(String.format(AppContext.context.getString(R.string.error_invalid_order_item_status_change),
                    orderItem.getStatus().getLabel(), orderItem.getOrder().getStatus().getLabel(), orderItemStatus.getLabel()));
        }
        if (!hasPrivilegeForStatus(orderItem, orderItemStatus, reChange)) {
            throw new Exception(AppContext.context.getString(R.string.error_current_user_role_without_enough_privileges));
        }
        orderItem.beginEdit();
        orderItem.setTimeStamp(TrustedTime.now());
        orderItem.setStatus(orderItemStatus);
    }

    public interface Marker
    {
        /** Called with the item and the modifiers, tags and note chosen for it. */
        void onMarked(OrderItem orderItem, List<ItemModifier> selectedModifiers, String tags, String note) throws Exception;
    }

    /**
     * Compares objects that must be OrderItems, using the mode in sort. Each DESC mode negates its
     * ASC result, and unknown modes treat items as equal.
     */
    public static class OrderItemComparator implements Comparator
    {

        /**
         * sort is read on every compare, so changing it affects later sorts.
         */
        public SettingsDTO.OrderItemListSort sort;

        public OrderItemComparator(final SettingsDTO.OrderItemListSort sort) {
            this.sort = sort;
        }

        /**
         * Null notes sort before non-null ones; non-null notes compare as Java strings,
         * case-sensitively.
         */
        public final int compareNotes(final OrderItem orderItem, final OrderItem orderItem2) {
            final String note = orderItem.getNote();
            final String note2 = orderItem2.getNote();
            if (note == null && note2 == null) {
                return 0;
            }
            if (note == null) {
                return -1;
            }
            if (note2 == null) {
                return 1;
            }
            return note.compareTo(note2);
        }

        public final int compareProductNames(final OrderItem orderItem, final OrderItem orderItem2) {
            final String name = orderItem.getProduct().getName();
            final String name2 = orderItem2.getProduct().getName();
            if (name == null && name2 == null) {
                return 0;
            }
            if (name == null) {
                return -1;
            }
            if (name2 == null) {
                return 1;
            }
            return name.compareTo(name2);
        }

        /**
         * Compares status labels alphabetically, not by the status order, with null labels first.
         */
        public final int compareStatus(final OrderItem orderItem, final OrderItem orderItem2) {
            final String label = orderItem.getStatus().getLabel();
            final String label2 = orderItem2.getStatus().getLabel();
            if (label == null && label2 == null) {
                return 0;
            }
            if (label == null) {
                return -1;
            }
            if (label2 == null) {
                return 1;
            }
            return label.compareTo(label2);
        }

        public final int compareTags(final OrderItem orderItem, final OrderItem orderItem2) {
            final String tags = orderItem.getTags();
            final String tags2 = orderItem2.getTags();
            if (tags == null && tags2 == null) {
                return 0;
            }
            if (tags == null) {
                return -1;
            }
            if (tags2 == null) {
                return 1;
            }
            return tags.compareTo(tags2);
        }

        /**
         * Timestamps must be non-null. Items are ordered by milliseconds, earliest first.
         */
        public final int compareTimestamps(final OrderItem orderItem, final OrderItem orderItem2) {
            return Long.valueOf(orderItem.getTimeStamp().getMillis()).compareTo(Long.valueOf(orderItem2.getTimeStamp().getMillis()));
        }

        @Override
        public int compare(final Object o, final Object o2) {
            final OrderItem orderItem = (OrderItem)o;
            final OrderItem orderItem2 = (OrderItem)o2;
            switch (sort) {
                default: {
                    return 0;
                }
                case TIMESTAMP_ASC: {
                    return this.compareTimestamps(orderItem, orderItem2);
                }
                case TIMESTAMP_DESC: {
                    return -1 * this.compareTimestamps(orderItem, orderItem2);
                }
                case NAME_ASC: {
                    return this.compareProductNames(orderItem, orderItem2);
                }
                case NAME_DESC: {
                    return -1 * this.compareProductNames(orderItem, orderItem2);
                }
                case STATUS_ASC: {
                    return this.compareStatus(orderItem, orderItem2);
                }
                case STATUS_DESC: {
                    return -1 * this.compareStatus(orderItem, orderItem2);
                }
                case TAGS_ASC: {
                    return this.compareTags(orderItem, orderItem2);
                }
                case TAGS_DESC: {
                    return -1 * this.compareTags(orderItem, orderItem2);
                }
                case NOTE_ASC: {
                    return this.compareNotes(orderItem, orderItem2);
                }
                case NOTE_DESC:
                    return -1 * this.compareNotes(orderItem, orderItem2);
            }
        }
    }
}

/*
 * Groups identical order items into lines, each GroupedOrderItem standing for count rows that
 * share product, price name, price amount, serialized modifiers, note, status and quantity. getKey
 * identifies a group, and pendingChangesFor and sumPendingChanges keep one OrderItemPendingChanges
 * per key in a Hashtable the caller owns. Because the table is owned by the caller, chosen change
 * counts outlive the group objects, while quantity is refreshed from the latest count.
 * GroupedOrderItemComparator orders groups by a SettingsDTO sort setting. updateMatchingOrderItems
 * uses the filter and search helpers to build a raw SQL query that finds the group's underlying
 * rows. It then moves up to a requested number of them to the status last given to
 * setNewOrderItemStatus.
 */
package com.ixlara.ecat.managers;

import android.text.TextUtils;

import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import unnamed.BusinessSerializer;
import unnamed.DatabaseHelper;
import unnamed.EntityRepository;
import unnamed.ErrorNotifier;
import unnamed.OrderItemUtils;
import unnamed.OrderManager;

/**
 * Business logic module for grouping common order items, combining identical
 * items into a single line.
 */
public class GroupedOrderItemListManager {
    /**
     * Totals pendingChanges over every group and returns 0 for an empty list. Through
     * pendingChangesFor it also creates an entry for any group missing from the table and
     * refreshes each entry's quantity.
     */
    public static int sumPendingChanges(List<GroupedOrderItem> groupedOrderItems, Hashtable<String, OrderItemPendingChanges> mOrderItemPendingChanges) {
        int pendingChanges = 0;

        for (GroupedOrderItem groupedOrderItem : groupedOrderItems) {
            OrderItemPendingChanges orderItemPendingChanges = pendingChangesFor(mOrderItemPendingChanges, groupedOrderItem);
            pendingChanges += orderItemPendingChanges.pendingChanges;
        }

        return pendingChanges;
    }

    /**
     * When the key is absent it stores a new entry with pendingChanges 0 and quantity set to the
     * group's count. When the key is present it keeps the stored pendingChanges and only
     * overwrites quantity with the current count.
     */
    public static OrderItemPendingChanges pendingChangesFor(Hashtable<String, OrderItemPendingChanges> mOrderItemPendingChanges, GroupedOrderItem groupedOrderItem) {
        OrderItemPendingChanges orderItemPendingChanges;
        if(!mOrderItemPendingChanges.containsKey(groupedOrderItem.getKey())) {
            orderItemPendingChanges = new OrderItemPendingChanges(groupedOrderItem.getKey(), groupedOrderItem.getCount());
            mOrderItemPendingChanges.put(groupedOrderItem.getKey(), orderItemPendingChanges);
        } else {
            orderItemPendingChanges = mOrderItemPendingChanges.get(groupedOrderItem.getKey());
            orderItemPendingChanges.quantity = groupedOrderItem.getCount();
        }
        return orderItemPendingChanges;
    }

    /**
     * Per-group record of how many of a group's items a pending change applies to, bounded by
     * quantity.
     */
    public static class OrderItemPendingChanges {
        public int pendingChanges;
        public int quantity;

        /**
         * pendingChanges starts at 0, and quantity is the group's count at creation.
         */
        public OrderItemPendingChanges(String key, int quantity) {
            this.quantity = quantity;
        }

        /**
         * Accepts 0 through quantity inclusive. With quantity 3, for example, 0 to 3 are stored,
         * while -1 or 4 throw and leave the field unchanged.
         */
        public void setPendingChanges(int pendingChanges) throws IndexOutOfBoundsException{
            if ( pendingChanges < 0 || pendingChanges > quantity)
                throw new IndexOutOfBoundsException("pendingChanges can't be less than 0 or greater than getQuantity().");

            this.pendingChanges = pendingChanges;
        }
    }

    /**
     * Raw Comparator whose compare casts both arguments to GroupedOrderItem, so it only works on
     * lists of groups.
     */
    public static class GroupedOrderItemComparator implements Comparator {
        public SettingsDTO.GroupedOrderItemListSort sortOrder;

        public GroupedOrderItemComparator(SettingsDTO.GroupedOrderItemListSort sortOrder) {
            this.sortOrder = sortOrder;
        }

        /**
         * Null names sort before non-null ones and two nulls tie. Other names use
         * String.compareTo, which is case-sensitive, so "Zed" sorts before "apple".
         */
        public final int compareByName(GroupedOrderItem groupedOrderItem1, GroupedOrderItem groupedOrderItem2) {
            String name1 = groupedOrderItem1.getProduct().getName();
            String name2 = groupedOrderItem2.getProduct().getName();

            if (name1 == null && name2 == null) return 0;
            if (name1 == null) return -1;
            if (name2 == null) return 1;

            return name1.compareTo(name2);
        }

        public final int compareByStatus(GroupedOrderItem groupedOrderItem1, GroupedOrderItem groupedOrderItem2) {
            // Orders by the text of the status label, not by its numeric code.
            return groupedOrderItem1.getOrderItemStatus().getLabel().compareTo(groupedOrderItem2.getOrderItemStatus().getLabel());
        }

        public final int compareByQuantity(GroupedOrderItem groupedOrderItem1, GroupedOrderItem groupedOrderItem2) {
            // Compares total units (count times quantity). Two rows of quantity 3 give 6, which
            // sorts after five rows of quantity 1, which give 5.
            return Integer.valueOf(groupedOrderItem1.getTotalCount()).compareTo(groupedOrderItem2.getTotalCount());
        }

        @Override
        public int compare(Object o1, Object o2) {
            GroupedOrderItem groupedOrderItem1 = (GroupedOrderItem) o1;
            GroupedOrderItem groupedOrderItem2 = (GroupedOrderItem) o2;

            int comparison;

            // Each ASC case returns its comparison directly. Each DESC case stores the same
            // comparison and breaks out so it is negated below. Any other sort value makes all
            // groups compare equal.
            switch (sortOrder) {
                case NAME_ASC:
                    return compareByName(groupedOrderItem1, groupedOrderItem2);
                case NAME_DESC:
                    comparison = compareByName(groupedOrderItem1, groupedOrderItem2);
                    break;

                case STATUS_ASC:
                    return compareByStatus(groupedOrderItem1, groupedOrderItem2);
                case STATUS_DESC:
                    comparison = compareByStatus(groupedOrderItem1, groupedOrderItem2);
                    break;

                case QUANTITY_ASC:
                    return compareByQuantity(groupedOrderItem1, groupedOrderItem2);
                case QUANTITY_DESC:
                    comparison = compareByQuantity(groupedOrderItem1, groupedOrderItem2);
                    break;

                default:
                    return 0;
            }

            // Since we returned above on all *_ASC entries and fell-thru on the *_DESC entries we
            // can reverse any down-stream comparison.
            return comparison * (-1);
        }
    }

    /**
     * One grouped line: the fields hold the column values its rows share and count is how many
     * rows there are. queryFilter and orderItemListFilter are the list settings the group was
     * loaded under, reused to find the same rows again.
     */
    public static class GroupedOrderItem implements ISelectable {
        private int itemId;
        private String selectedPriceName;
        private Float selectedPriceAmount;
        private String modifierArraySerialized;
        private String note;
        private int orderItemStatusId;
        private int quantity;
        private String queryFilter;
        private boolean isSelected;
        private int count;
        private SettingsDTO.OrderItemListFilter orderItemListFilter;
        /**
         * Target status used by updateMatchingOrderItems; null until setNewOrderItemStatus is
         * called.
         */
        private OrderItem.OrderItemStatus newOrderItemStatus;

        public GroupedOrderItem(SettingsDTO.OrderItemListFilter orderItemListFilter, String queryFilter, int itemId, String selectedPriceName, Float selectedPriceAmount, String modifierArraySerialized, String note, int orderItemStatusId, int quantity, int count) {
            this.orderItemListFilter = orderItemListFilter;
            this.queryFilter = queryFilter;
            this.itemId = itemId;
            this.selectedPriceName = selectedPriceName;
            this.selectedPriceAmount = selectedPriceAmount;
            this.modifierArraySerialized = modifierArraySerialized;
            this.note = note;
            this.orderItemStatusId = orderItemStatusId;
            this.quantity = quantity;
            this.count = count;
        }

        public void setNewOrderItemStatus(OrderItem.OrderItemStatus newOrderItemStatus) {
            this.newOrderItemStatus = newOrderItemStatus;
        }

        @Override
        public void setSelected(boolean b) {
            isSelected = b;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Queries the ids of rows matching this group, loads each one, then changes the status of
         * at most numberOfItems of them and returns how many were counted. Any failure while
         * querying is printed, and the rows loaded before it remain.
         */
        public int updateMatchingOrderItems(int numberOfItems) {
            OrderItem.OrderItemStatus newOrderItemStatus = this.newOrderItemStatus;

            String searchFilter = buildSearchClause("p", getQueryFilter());
            int updatedItems = 0;
            List<OrderItem> itemsToUpdate = new ArrayList<>();

            try {
                Dao<OrderItem, Integer> orderItemDao = DatabaseHelper.getInstance().getDao(OrderItem.class);

                // Each filter becomes an " AND ... IN (...)" fragment, or an empty string when
                // there is no filter or no status codes.
                String inOrderStatusList = formatOrderFilter(getOrderItemListFilter(this).getOrderListFilter(), " AND o.status IN (%s)");
                String inOrderItemStatusList = formatOrderItemFilter(getOrderItemListFilter(this), " AND oi.status IN (%s)");

                // Values bound in the order of their placeholders in the query.
                List<String> queryArguments = new ArrayList<>();
                // The price name is bound only when non-null; when null, the query uses IS NULL.
                if (getSelectedPriceName() != null) {
                    queryArguments.add(getSelectedPriceName());
                }
                if (getModifierArraySerialized(this) != null) {
                    queryArguments.add(getModifierArraySerialized(this));
                }
                if (getNote() != null) {
                    queryArguments.add(getNote());
                }
                // The search clause ends the query, so its two patterns are bound last.
                if (searchFilter != null) {
                    String pattern = "%" + getQueryFilter().toLowerCase(Locale.US) + "%";
                    queryArguments.add(pattern);
                    queryArguments.add(pattern);
                }

                // Joins order, item and product, and matches every grouping column, using IS NULL
                // for null text columns. The price is compared after rounding both sides to three
                // decimals, so 2.34567 becomes 2.346 on both sides. Deleted orders and items are
                // excluded. The search clause starts with a space, so "AND" followed by it yields
                // "AND (p.name LIKE ? ...".
                GenericRawResults<Object[]> queryResults =
                        orderItemDao.queryRaw(
                                "SELECT oi.id " +
                                        "FROM [order] o, [orderitem] oi, [product] p " +
                                        "WHERE o.id = oi.order_id " +
                                        "AND oi.product_id = p.id" +
                                        inOrderStatusList +
                                        inOrderItemStatusList + " AND " +
                                        "oi.product_id = " + getItemId(this) +
                                        " AND " + (getSelectedPriceName() == null ? "oi.selectedPriceName IS NULL " : "oi.selectedPriceName = ? ") +
                                        "AND ROUND(oi.selectedPriceAmount, 3) = " + Math.round(getSelectedPriceAmount() * 1000f) / 1000f +
                                        " AND " + (getModifierArraySerialized(this) == null ? "oi.modifierArraySerialized IS NULL" : "oi.modifierArraySerialized = ?") +
                                        " AND " + (getNote() == null ? "oi.note IS NULL" : "oi.note = ?") +
                                        " AND oi.status = " + getOrderItemStatusId(this) +
                                        " AND oi.quantity = " + getQuantity() +
                                        " AND o.isDeleted = 0 AND oi.isDeleted = 0 " +
                                        (TextUtils.isEmpty(searchFilter) ? "" : "AND" + searchFilter)
                                ,
                                new DataType[]{DataType.INTEGER},
                                queryArguments.toArray(new String[0]));

                // Each result row holds one INTEGER column, the order item id, which is loaded
                // through EntityRepository.
                for (Object[] resultIntegerArray : queryResults) {
                    itemsToUpdate.add(
                            EntityRepository.getById(OrderItem.class, (Integer) resultIntegerArray[0])
                    );
                }

                queryResults.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stops when numberOfItems have been counted or the rows run out, so asking for more
            // than exist returns the number found. An item that throws is not counted and the loop
            // moves on to the next.
            for (int i = 0; updatedItems < numberOfItems && i < itemsToUpdate.size(); i++) {
                try {
                    OrderItem orderItem = itemsToUpdate.get(i);
                    Order order = orderItem.getOrder();

                    // Items already in the target status still count as updated.
                    if (orderItem.getStatus() != newOrderItemStatus) {
                        // A separate OrderManager is made for each changed item's order, then
                        // saved and released at once.
                        OrderManager orderManager = new OrderManager(order);
                        OrderItemUtils.changeStatus(orderItem, newOrderItemStatus, true);
                        orderManager.save();
                        orderManager.release();
                    }
                    updatedItems++;
                }catch (Exception e) {
                    // Passes the current defaultId and then increments it, resetting from 2100 to
                    // 2000 first. An error seen at 2099 reports 2099, and the next one reports
                    // 2000.
                    if (ErrorNotifier.defaultId == 2100) {
                        ErrorNotifier.defaultId = 2000;
                    }
                    ErrorNotifier.showError(e, ++ErrorNotifier.defaultId - 1);
                }
            }

            return updatedItems;
        }

        /**
         * Joins the grouping fields with '-', with null fields printed as "null". Product 7, price
         * "Large", amount 4.5, no modifiers, no note and quantity 2 give
         * "7-Large-4.5-null-null-<status label>-2". The status contributes its label, not its id.
         */
        public String getKey() {
            return String.valueOf(itemId) +
                    '-' +
                    selectedPriceName +
                    '-' +
                    selectedPriceAmount +
                    '-' +
                    modifierArraySerialized +
                    '-' +
                    note +
                    '-' +
                    getOrderItemStatus().getLabel() +
                    '-' +
                    String.valueOf(quantity);
        }

        /**
         * Filled lazily by getModifiers from modifierArraySerialized.
         */
        private List<ItemModifier> mModifierListCached;

        public int getQuantity() {
            return quantity;
        }

        /**
         * Total units across the group's rows: three rows of quantity 2 give 6.
         */
        public int getTotalCount() {
            return count * quantity;
        }

        public int getCount() {
            return count;
        }

        /**
         * Looks the product up on every call; nothing is cached here.
         */
        public Product getProduct() {
            return EntityRepository.getById(Product.class, itemId);
        }

        /**
         * Deserializes on first use and returns the same list afterwards. A null result is
         * deserialized again on the next call.
         */
        public List<ItemModifier> getModifiers() {
            if (mModifierListCached == null) {
                mModifierListCached = BusinessSerializer.deserializeList(ItemModifier[].class, modifierArraySerialized);
            }
            return mModifierListCached;
        }

        public String getNote() {
            return note;
        }

        public OrderItem.OrderItemStatus getOrderItemStatus() {
            return OrderItem.OrderItemStatus.fromCode(orderItemStatusId);
        }

        public String getQueryFilter() {
            return queryFilter;
        }

        public String getSelectedPriceName() {
            return selectedPriceName;
        }

        public Float getSelectedPriceAmount() {
            return selectedPriceAmount;
        }

        public static int getItemId(GroupedOrderItem groupedOrderItem) {
            return groupedOrderItem.itemId;
        }

        public static String getModifierArraySerialized(GroupedOrderItem groupedOrderItem) {
            return groupedOrderItem.modifierArraySerialized;
        }

        public static int getOrderItemStatusId(GroupedOrderItem groupedOrderItem) {
            return groupedOrderItem.orderItemStatusId;
        }

        public static SettingsDTO.OrderItemListFilter getOrderItemListFilter(GroupedOrderItem groupedOrderItem) {
            return groupedOrderItem.orderItemListFilter;
        }
    }

    /**
     * Replaces %s in s with the comma-joined codes, so codes 1 and 3 give " AND o.status IN (1,
     * 3)". Returns an empty string when the filter is null or has no codes.
     */
    public static String formatOrderFilter(SettingsDTO.OrderListFilter orderListFilter, String s) {
        String inOrderStatusList = "";

        if (orderListFilter != null && orderListFilter.getStatusCodes().length != 0) {
            inOrderStatusList = String.format(s, TextUtils.join(", ", orderListFilter.getStatusCodes()));
        }
        return inOrderStatusList;
    }

    /**
     * Same rule as formatOrderFilter, applied to order item status codes.
     */
    public static String formatOrderItemFilter(SettingsDTO.OrderItemListFilter orderItemListFilter, String s) {
        String inOrderItemStatusList = (orderItemListFilter != null && orderItemListFilter.getStatusCodes().length != 0)
                ?  String.format(s, TextUtils.join(", ", orderItemListFilter.getStatusCodes())) : "";
        return inOrderItemStatusList;
    }

    /**
     * Returns " (alias.name LIKE ? OR alias.description LIKE ?) " for non-empty text, or null for
     * null or empty text. The returned text carries only the two placeholders, and
     * updateMatchingOrderItems binds its own lowercase "%text%" pattern to both.
     */
    public static String buildSearchClause(String tableAbbreviation, String searchText) {
        if(!TextUtils.isEmpty(searchText)) {
            String s = '\'' + "%" + searchText.toLowerCase(Locale.US) + "%" + '\'';
            return String.format(" (" + tableAbbreviation + ".name LIKE ? OR " + tableAbbreviation + ".description LIKE ?) ", s, s);
        }
        return null;
    }
}

/*
 * Holds the app's per-device preferences as one object: view modes, list filters and sort orders,
 * the sync interval, tip-calculator options, counters, and an integer-keyed map of further
 * settings. The nested enums list the choices for views and sorts, and several of them map each
 * constant to a string resource for its title. The two filter classes turn boolean flags into
 * arrays of order or order-item status codes through getStatusCodes. A useNonCountableStatuses
 * switch on each filter drops the OPEN, LOCKED and CANCELED order codes, or the OPEN and CANCELED
 * item codes, when it is false. The constructor sets every field's default and reads the app
 * version type to pick some of them, while getSettings builds its map lazily and fills missing
 * defaults on each call.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.util.SparseArray;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppContext;
import unnamed.AppVersionChecks;
import unnamed.CodeEnum;

/**
 * Most accessors read or write a single field; isSyncEnabled, setSyncEnabled and
 * getSyncIntervalMap derive their results from syncInterval, and getSettings adds defaults to its
 * map before returning it.
 */
public class SettingsDTO {

    /**
     * Each number is the setting's key in the map returned by getSettings. The numbers must stay
     * unique and unchanged for stored settings to keep their meaning. Numbers 17 to 20 are
     * unassigned.
     */
    public enum SettingType {
        /**
         * getSettings stores null for this key when it first builds the map and never fills it
         * later, so callers must expect null here until a value is put.
         */
        LOCATION_FOR_GUEST_ORDERS_GUID(1),
        INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS(2),
        SHOW_PRICES(3),
        ALLOW_TAKING_ORDERS_BY_GUESTS(4),
        ALLOW_ENTERING_GUEST_IDENTIFIER(5),
        ALLOW_ENTERING_DELIVERY_DATE(6),

        SHOW_ORDER_PREVIEW_WHEN_PRINTING(7),

        SERVER_BASE_URI(8),

        LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS(9),
        DEBUG_MODE(10),
        IMMERSIVE_MODE(11),
        AUTOSTART_AT_BOOT_TIME(12),
        ALWAYS_IN_THE_FOREGROUND(13),

        /** The SNTP server that TrustedTime syncs with: host, or host:port. */
        TIME_SERVER_HOST(14),
        /** Base64 AES key shared with the server, used by Encrypter; generated when empty. */
        SERVER_SHARED_KEY(15),
        /** Whether screens show their progress bar while loading (always shown in offline mode). */
        SHOW_PROGRESS(16),

        PLAY_SLIDES_PARAMS_CONFIG_01(21),
        PLAY_SLIDES_PARAMS_CONFIG_02(22),
        PLAY_SLIDES_PARAMS_CONFIG_03(23);


        /**
         * The map key used by getSettings, read through getValue rather than the ordinal, so
         * reordering the constants leaves the stored keys unchanged.
         */
        private final int value;

        private SettingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * The constructor defaults the order-location view to LIST_VIEW.
     */
    public enum OrderLocationViewTypeEnum {
        LIST_VIEW,
        GRID_VIEW
    }

    /**
     * Filter choices for the order-location list. getTitleResId gives each constant's string
     * resource, and TAKEN and TAKEN_SERVED return the same resource.
     */
    public enum OrderLocationListFilter implements CodeEnum {
        ALL,
        TAKEN_WAITING,
        TAKEN_SERVED,
        AVAILABLE,
        UNAVAILABLE,
        TAKEN;

        /**
         * Every constant has its own case, so the default branch, which returns -1, is reached
         * only if a constant is added without a matching case.
         */
        public int getTitleResId() {
            int titleId;

            switch (this) {
                case ALL:
                    titleId = R.string.order_location_list_all_title;
                    break;

                case TAKEN:
                    titleId = R.string.order_location_list_taken_served_title;
                    break;
                case TAKEN_WAITING:
                    titleId = R.string.order_location_list_taken_waiting_title;
                    break;
                case TAKEN_SERVED:
                    titleId = R.string.order_location_list_taken_served_title;
                    break;

                case AVAILABLE:
                    titleId = R.string.order_location_list_available_title;
                    break;
                case UNAVAILABLE:
                    titleId = R.string.order_location_list_unavailable_title;
                    break;

                default:
                    titleId = -1;
            }

            return titleId;
        }

    }

    /**
     * Layout choices for the order list, which the constructor defaults to GROUPED_BY_STATUS;
     * getTitleResId follows the same switch scheme as the other enums.
     */
    public enum OrderListViewType implements CodeEnum {
        PLAIN_LIST,
        GROUPED_BY_STATUS,
        GROUPED_BY_STATUS_AND_ORDER_LOCATION;

        public int getTitleResId() {
            int titleId;

            switch (this) {
                case PLAIN_LIST:
                    titleId = R.string.plain_list;
                    break;

                case GROUPED_BY_STATUS:
                    titleId = R.string.list_grouped_by_status;
                    break;

                case GROUPED_BY_STATUS_AND_ORDER_LOCATION:
                    titleId = R.string.list_grouped_by_status_and_location;
                    break;

                default:
                    titleId = -1;
            }

            return titleId;
        }

    }

    /**
     * The constructor picks TAKE_DEFAULT_FROM_BUSINESS for the main catalog browser and LIST_VIEW
     * for both the select and designer browsers.
     */
    public enum CatalogBrowserViewTypeEnum {
        LIST_VIEW,
        GRID_VIEW_SMALL_ICONS,
        GRID_VIEW_MEDIUM_ICONS,
        GRID_VIEW_BIG_ICONS,
        GRID_VIEW_BIGGER_ICONS,
        TAKE_DEFAULT_FROM_BUSINESS
    }

    /**
     * CategoryListSort and ItemListSort hold the same five constants but are separate types, so a
     * value of one can't be passed where the other is expected. Neither has a title lookup.
     */
    public enum CategoryListSort implements CodeEnum {
        DISABLED,
        CUSTOM_ASC,
        CUSTOM_DESC,
        NAME_ASC,
        NAME_DESC
    }

    public enum ItemListSort implements CodeEnum {
        DISABLED,
        CUSTOM_ASC,
        CUSTOM_DESC,
        NAME_ASC,
        NAME_DESC
    }

    public enum OrderListSort implements CodeEnum {
        TIMESTAMP_ASC,
        TIMESTAMP_DESC,
        TABLE_ASC,
        TABLE_DESC,
        OWNER_ASC,
        OWNER_DESC,
        STATUS_ASC,
        STATUS_DESC,
        EXTENDED_STATUS_ASC,
        EXTENDED_STATUS_DESC,
        DELIVERY_DATE_ASC,
        DELIVERY_DATE_DESC;

        /**
         * The TABLE constants take their titles from the order-location resources. The timestamp
         * and status resources are shared with OrderItemListSort, so a change to one of those
         * strings shows in both lists.
         */
        public int getTitleResId() {
            int titleId;

            switch (this) {
                case TIMESTAMP_ASC:
                    titleId = R.string.sorted_by_timestamp_asc_title;
                    break;
                case TIMESTAMP_DESC:
                    titleId = R.string.sorted_by_timestamp_desc_title;
                    break;
                case TABLE_ASC:
                    titleId = R.string.sorted_by_order_location_asc_title;
                    break;
                case TABLE_DESC:
                    titleId = R.string.sorted_by_order_location_desc_title;
                    break;
                case OWNER_ASC:
                    titleId = R.string.sorted_by_owner_asc_title;
                    break;
                case OWNER_DESC:
                    titleId = R.string.sorted_by_owner_desc_title;
                    break;
                case STATUS_ASC:
                    titleId = R.string.sorted_by_status_asc_title;
                    break;
                case STATUS_DESC:
                    titleId = R.string.sorted_by_status_desc_title;
                    break;
                case EXTENDED_STATUS_ASC:
                    titleId = R.string.sorted_by_extended_status_asc_title;
                    break;
                case EXTENDED_STATUS_DESC:
                    titleId = R.string.sorted_by_extended_status_desc_title;
                    break;
                case DELIVERY_DATE_ASC:
                    titleId = R.string.sorted_by_delivery_date_asc_title;
                    break;
                case DELIVERY_DATE_DESC:
                    titleId = R.string.sorted_by_delivery_date_desc_title;
                    break;
                default:
                    titleId = -1;
            }

            return titleId;
        }
    }

    /**
     * The type of both the item-list sort and the single-order item-list sort; the constructor
     * sets both to TIMESTAMP_ASC.
     */
    public enum OrderItemListSort implements CodeEnum {
        TIMESTAMP_ASC,
        TIMESTAMP_DESC,
        NAME_ASC,
        NAME_DESC,
        STATUS_ASC,
        STATUS_DESC,
        TAGS_ASC,
        TAGS_DESC,
        NOTE_ASC,
        NOTE_DESC;

        /**
         * Resolves the resource through the app-wide context held by AppContext, so that context
         * must be set before this is called.
         */
        public String getTitle() {
            return AppContext.context.getString(getTitleResId());
        }

        public int getTitleResId() {
            int titleId;

            switch (this) {
                case TIMESTAMP_ASC:
                    titleId = R.string.sorted_by_timestamp_asc_title;
                    break;
                case TIMESTAMP_DESC:
                    titleId = R.string.sorted_by_timestamp_desc_title;
                    break;
                case NAME_ASC:
                    titleId = R.string.sorted_by_name_asc_title;
                    break;
                case NAME_DESC:
                    titleId = R.string.sorted_by_name_desc_title;
                    break;
                case STATUS_ASC:
                    titleId = R.string.sorted_by_status_asc_title;
                    break;
                case STATUS_DESC:
                    titleId = R.string.sorted_by_status_desc_title;
                    break;
                case TAGS_ASC:
                    titleId = R.string.sorted_by_tags_asc_title;
                    break;
                case TAGS_DESC:
                    titleId = R.string.sorted_by_tags_desc_title;
                    break;
                case NOTE_ASC:
                    titleId = R.string.sorted_by_note_asc_title;
                    break;
                case NOTE_DESC:
                    titleId = R.string.sorted_by_note_desc_title;
                    break;
                default:
                    titleId = -1;
            }

            return titleId;
        }
    }

    /**
     * Sort choices for the grouped item list. This enum adds the QUANTITY sorts, reuses the name
     * and status titles, and is defaulted to NAME_ASC by the constructor.
     */
    public enum GroupedOrderItemListSort implements CodeEnum {
        NAME_ASC,
        NAME_DESC,
        STATUS_ASC,
        STATUS_DESC,
        QUANTITY_ASC,
        QUANTITY_DESC;

        public int getTitleResId() {
            int titleId;

            switch (this) {
                case NAME_ASC:
                    titleId = R.string.sorted_by_name_asc_title;
                    break;
                case NAME_DESC:
                    titleId = R.string.sorted_by_name_desc_title;
                    break;
                case STATUS_ASC:
                    titleId = R.string.sorted_by_status_asc_title;
                    break;
                case STATUS_DESC:
                    titleId = R.string.sorted_by_status_desc_title;
                    break;
                case QUANTITY_ASC:
                    titleId = R.string.sorted_by_quantity_asc_title;
                    break;
                case QUANTITY_DESC:
                    titleId = R.string.sorted_by_quantity_desc_title;
                    break;
                default:
                    titleId = -1;
            }

            return titleId;
        }
    }

    /**
     * An item filter whose order side, from buildFilter, accepts only OPEN and CLOSED orders:
     * allOrders is off and useNonCountableStatuses is on, so getStatusCodes yields those two
     * codes. The item side keeps the base defaults with its switch on, so it yields all seven item
     * codes.
     */
    public static class OrderItemListFilterForOrderItems extends OrderItemListFilter {
        public OrderItemListFilterForOrderItems() {
            // buildFilter is static because Java allows no instance method call before super(...)
            // has run.
            super(buildFilter(), true);
        }

        /**
         * Starts from OrderListFilter(true), where every flag is on, then turns allOrders off so
         * the per-status flags decide. That leaves open and closed on and locked, verified, paid
         * and canceled off. The extended-status flags keep their all-true defaults.
         */
        private static OrderListFilter buildFilter() {
            OrderListFilter orderListFilter;

            orderListFilter = new OrderListFilter(true);
            orderListFilter.setAllOrders(false);
            orderListFilter.setOpenOrders(true);
            orderListFilter.setLockedOrders(false);
            orderListFilter.setClosedOrders(true);
            orderListFilter.setVerifiedOrders(false);
            orderListFilter.setPaidOrders(false);
            orderListFilter.setCanceledOrders(false);

            return orderListFilter;
        }
    }

    /**
     * An item filter for a single order's items. Its order side accepts every order status, and
     * its item side keeps the base defaults.
     */
    public static class OrderItemListFilterForOrder extends OrderItemListFilter {
        public OrderItemListFilterForOrder() {
            super(buildFilter(), true);
        }

        /**
         * Both flags set here are already true after OrderListFilter(true), so the result has the
         * same field values as a fresh OrderListFilter(true). Its getStatusCodes yields all six
         * order codes.
         */
        private static OrderListFilter buildFilter() {
            OrderListFilter orderListFilter;

            orderListFilter = new OrderListFilter(true);
            orderListFilter.setAllOrders(true);
            orderListFilter.setAllOrderExtendedStatuses(true);

            return orderListFilter;
        }
    }

    /**
     * Flags for which orders a list shows; in getStatusCodes, allOrders overrides the per-status
     * flags. The extended-status flags, allOrderExtendedStatuses and pending through undefined,
     * are stored and exposed, but getStatusCodes does not read them.
     */
    public static class OrderListFilter implements Serializable {

        /**
         * When false, the open, locked and canceled flags read as false through their getters.
         * Their codes are then left out of getStatusCodes, even when allOrders is true.
         */
        private boolean useNonCountableStatuses;

        private boolean allOrders;

        private boolean openOrders;
        private boolean lockedOrders;
        private boolean closedOrders;
        private boolean verifiedOrders;
        private boolean paidOrders;
        private boolean canceledOrders;

        private boolean allOrderExtendedStatuses;

        private boolean pendingOrders;
        private boolean processingOrders;
        private boolean readyOrders;
        private boolean sendingOrders;
        private boolean deliveredOrders;
        private boolean undefinedOrders;

        /**
         * The same as OrderListFilter(true): every flag starts on.
         */
        public OrderListFilter() {
            this(true);
        }

        /**
         * The three non-countable flags start equal to the argument and all the others start true.
         * For example, OrderListFilter(false) has open, locked and canceled false and everything
         * else true.
         */
        public OrderListFilter(boolean useNonCountableStatuses) {
            this.useNonCountableStatuses = useNonCountableStatuses;

            allOrders = true;

            openOrders = useNonCountableStatuses;
            lockedOrders = useNonCountableStatuses;
            closedOrders = true;
            verifiedOrders = true;
            paidOrders = true;
            canceledOrders = useNonCountableStatuses;

            allOrderExtendedStatuses = true;

            pendingOrders = true;
            processingOrders = true;
            readyOrders = true;
            sendingOrders = true;
            deliveredOrders = true;
            undefinedOrders = true;
        }

        public boolean isUseNonCountableStatuses() {
            return useNonCountableStatuses;
        }

        public boolean isAllOrders() {
            return allOrders;
        }

        /**
         * Masks the stored flag with useNonCountableStatuses, which isLockedOrders and
         * isCanceledOrders do as well. The stored value is kept, so turning the switch back on
         * shows it again.
         */
        public boolean isOpenOrders() {
            return openOrders && useNonCountableStatuses;
        }

        public boolean isLockedOrders() {
            return lockedOrders && useNonCountableStatuses;
        }

        public boolean isClosedOrders() {
            return closedOrders;
        }

        public boolean isVerifiedOrders() {
            return verifiedOrders;
        }

        public boolean isPaidOrders() {
            return paidOrders;
        }

        public boolean isCanceledOrders() {
            return canceledOrders && useNonCountableStatuses;
        }

        public boolean isAllOrderExtendedStatuses() {
            return allOrderExtendedStatuses;
        }

        public boolean isPendingOrders() {
            return pendingOrders;
        }

        public boolean isProcessingOrders() {
            return processingOrders;
        }

        public boolean isReadyOrders() {
            return readyOrders;
        }

        public boolean isSendingOrders() {
            return sendingOrders;
        }

        public boolean isDeliveredOrders() {
            return deliveredOrders;
        }

        public boolean isUndefinedOrders() {
            return undefinedOrders;
        }

        /**
         * Changes only the switch, not the open, locked and canceled flags. With allOrders false,
         * turning it on makes getStatusCodes include whichever of those three are stored true.
         */
        public void setUseNonCountableStatuses(boolean useNonCountableStatuses) {
            this.useNonCountableStatuses = useNonCountableStatuses;
        }

        public void setAllOrders(boolean allOrders) {
            this.allOrders = allOrders;
        }

        /**
         * Stores the flag as given, whatever useNonCountableStatuses holds; only the getter
         * applies the mask.
         */
        public void setOpenOrders(boolean openOrders) {
            this.openOrders = openOrders;
        }

        public void setLockedOrders(boolean lockedOrders) {
            this.lockedOrders = lockedOrders;
        }

        public void setClosedOrders(boolean closedOrders) {
            this.closedOrders = closedOrders;
        }

        public void setVerifiedOrders(boolean verifiedOrders) {
            this.verifiedOrders = verifiedOrders;
        }

        public void setPaidOrders(boolean paidOrders) {
            this.paidOrders = paidOrders;
        }

        public void setCanceledOrders(boolean canceledOrders) {
            this.canceledOrders = canceledOrders;
        }

        public void setAllOrderExtendedStatuses(boolean allOrderExtendedStatuses) {
            this.allOrderExtendedStatuses = allOrderExtendedStatuses;
        }

        public void setPendingOrders(boolean pendingOrders) {
            this.pendingOrders = pendingOrders;
        }

        public void setProcessingOrders(boolean processingOrders) {
            this.processingOrders = processingOrders;
        }

        public void setReadyOrders(boolean readyOrders) {
            this.readyOrders = readyOrders;
        }

        public void setSendingOrders(boolean sendingOrders) {
            this.sendingOrders = sendingOrders;
        }

        public void setDeliveredOrders(boolean deliveredOrders) {
            this.deliveredOrders = deliveredOrders;
        }

        public void setUndefinedOrders(boolean undefinedOrders) {
            this.undefinedOrders = undefinedOrders;
        }

        /**
         * Builds the codes in a fixed order, OPEN, LOCKED, CLOSED, VERIFIED, PAID, CANCELED, each
         * at most once. For example, the constructor's monitor filter has allOrders, open and
         * canceled off, and locked still on from OrderListFilter(true), so it yields LOCKED,
         * CLOSED, VERIFIED and PAID.
         */
        public Object[] getStatusCodes() {
            ArrayList<Integer> statusCodes = new ArrayList<>();

            // allOrders bypasses the per-status flags but not useNonCountableStatuses, so with the
            // switch off, OPEN is never added.
            if ((allOrders || isOpenOrders()) && useNonCountableStatuses) {
                statusCodes.add(Order.OrderStatus.OPEN.getCode());
            }
            if ((allOrders || isLockedOrders()) && useNonCountableStatuses) {
                statusCodes.add(Order.OrderStatus.LOCKED.getCode());
            }
            // The countable statuses (closed, verified, paid) depend only on allOrders and their
            // own flags.
            if (allOrders || closedOrders) {
                statusCodes.add(Order.OrderStatus.CLOSED.getCode());
            }
            if (allOrders || verifiedOrders) {
                statusCodes.add(Order.OrderStatus.VERIFIED.getCode());
            }
            if (allOrders || paidOrders) {
                statusCodes.add(Order.OrderStatus.PAID.getCode());
            }
            if ((allOrders || isCanceledOrders()) && useNonCountableStatuses) {
                statusCodes.add(Order.OrderStatus.CANCELED.getCode());
            }

            // Returns an Object[] of boxed Integer codes rather than an int[]. The array is empty
            // when allOrders and every applicable flag are off.
            return statusCodes.toArray();
        }
    }

    /**
     * The same scheme as OrderListFilter, applied to order-item statuses. It also carries an
     * OrderListFilter for the orders that the items belong to, but its own getStatusCodes covers
     * item codes only.
     */
    public static class OrderItemListFilter implements Serializable {

        /**
         * Holds the reference passed to the constructor without copying it, so later changes to
         * that object show through getOrderListFilter. No setter replaces it.
         */
        private OrderListFilter orderListFilter;

        /**
         * Independent of the order filter's own switch: the grouped filter turns both off, while
         * the two subclasses turn this one on.
         */
        private boolean useNonCountableStatuses;

        private boolean allOrderItems;

        private boolean openOrderItems;
        private boolean requestedOrderItems;
        private boolean preparingOrderItems;
        private boolean preparedOrderItems;
        private boolean sendingOrderItems;
        private boolean deliveredOrderItems;
        private boolean canceledOrderItems;

        /**
         * Every item flag starts true except canceledOrderItems. Because allOrderItems also starts
         * true, getStatusCodes still includes CANCELED whenever the switch is on.
         */
        public OrderItemListFilter(OrderListFilter orderListFilter, boolean useNonCountableStatuses) {
            this.orderListFilter = orderListFilter;

            this.useNonCountableStatuses = useNonCountableStatuses;

            allOrderItems = true;

            openOrderItems = true;
            requestedOrderItems = true;
            preparingOrderItems = true;
            preparedOrderItems = true;
            sendingOrderItems = true;
            deliveredOrderItems = true;
            canceledOrderItems = false;
        }

        public OrderListFilter getOrderListFilter() {
            return orderListFilter;
        }

        public boolean isUseNonCountableStatuses() {
            return useNonCountableStatuses;
        }

        public boolean isAllOrderItems() {
            return allOrderItems;
        }

        /**
         * Masked by useNonCountableStatuses, like the order-side OPEN flag; isCanceledOrderItems
         * applies the same mask.
         */
        public boolean isOpenOrderItems() {
            return openOrderItems && useNonCountableStatuses;
        }

        public boolean isRequestedOrderItems() {
            return requestedOrderItems;
        }

        public boolean isPreparingOrderItems() {
            return preparingOrderItems;
        }

        public boolean isPreparedOrderItems() {
            return preparedOrderItems;
        }

        public boolean isSendingOrderItems() {
            return sendingOrderItems;
        }

        public boolean isDeliveredOrderItems() {
            return deliveredOrderItems;
        }

        public boolean isCanceledOrderItems() {
            return canceledOrderItems && useNonCountableStatuses;
        }

        /**
         * Changes only the item-side switch; the OrderListFilter held by this object keeps its own
         * setting.
         */
        public void setUseNonCountableStatuses(boolean useNonCountableStatuses) {
            this.useNonCountableStatuses = useNonCountableStatuses;
        }

        public void setAllOrderItems(boolean allOrderItems) {
            this.allOrderItems = allOrderItems;
        }

        public void setOpenOrderItems(boolean openOrderItems) {
            this.openOrderItems = openOrderItems;
        }

        public void setRequestedOrderItems(boolean requestedOrderItems) {
            this.requestedOrderItems = requestedOrderItems;
        }

        public void setPreparingOrderItems(boolean preparingOrderItems) {
            this.preparingOrderItems = preparingOrderItems;
        }

        public void setPreparedOrderItems(boolean preparedOrderItems) {
            this.preparedOrderItems = preparedOrderItems;
        }

        public void setSendingOrderItems(boolean sendingOrderItems) {
            this.sendingOrderItems = sendingOrderItems;
        }

        public void setDeliveredOrderItems(boolean deliveredOrderItems) {
            this.deliveredOrderItems = deliveredOrderItems;
        }

        public void setCanceledOrderItems(boolean canceledOrderItems) {
            this.canceledOrderItems = canceledOrderItems;
        }

        /**
         * The codes come in the order OPEN, REQUESTED, PROCESSING, READY, SENDING, DELIVERED,
         * CANCELED, with the preparing and prepared flags mapping to PROCESSING and READY. For
         * example, the grouped filter has allOrderItems off and its switch off, so it yields the
         * five codes from REQUESTED to DELIVERED.
         */
        public Object[] getStatusCodes() {
            ArrayList<Integer> statusCodes = new ArrayList<>();

            if ((allOrderItems || isOpenOrderItems()) && useNonCountableStatuses) {
                statusCodes.add(OrderItem.OrderItemStatus.OPEN.getCode());
            }
            if (allOrderItems || requestedOrderItems) {
                statusCodes.add(OrderItem.OrderItemStatus.REQUESTED.getCode());
            }
            if (allOrderItems || preparingOrderItems) {
                statusCodes.add(OrderItem.OrderItemStatus.PROCESSING.getCode());
            }
            if (allOrderItems || preparedOrderItems) {
                statusCodes.add(OrderItem.OrderItemStatus.READY.getCode());
            }
            if (allOrderItems || sendingOrderItems) {
                statusCodes.add(OrderItem.OrderItemStatus.SENDING.getCode());
            }
            if (allOrderItems || deliveredOrderItems) {
                statusCodes.add(OrderItem.OrderItemStatus.DELIVERED.getCode());
            }
            if ((allOrderItems || isCanceledOrderItems()) && useNonCountableStatuses) {
                statusCodes.add(OrderItem.OrderItemStatus.CANCELED.getCode());
            }

            return statusCodes.toArray();
        }
    }

    /**
     * Positive values are sync periods in milliseconds: MINUTES_5 is 5 * 60_000 = 300_000 and
     * HOUR_1 is 3_600_000, well inside int range. DISABLED and AUTOMATIC use negative values, so
     * neither can collide with a period.
     */
    public enum SyncIntervalMap {
        DISABLED(-1),
        AUTOMATIC(-2),
        SECONDS_10(10_000),
        SECONDS_20(20_000),
        SECONDS_30(30_000),
        MINUTES_1(60_000),
        MINUTES_5(5 * 60_000),
        MINUTES_10(10 * 60_000),
        MINUTES_15(15 * 60_000),
        MINUTES_30(30 * 60_000),
        HOUR_1(60 * 60_000);

        private final int value;

        private SyncIntervalMap(int value) {
            this.value = value;
        }

        /**
         * The value-to-constant lookup used by fromValue. It must be declared before the static
         * block that fills it, because static initializers run in text order after the enum
         * constants are created.
         */
        private static SparseArray<SyncIntervalMap> valueMap = new SparseArray<SyncIntervalMap>(SyncIntervalMap.values().length);

        static {
            // The values are all distinct, so no later put overwrites an earlier constant.
            for (SyncIntervalMap exampleType : SyncIntervalMap.values()) {
                valueMap.put(exampleType.value, exampleType);
            }
        }

        /**
         * Returns null for any value with no constant, such as 45_000, because SparseArray.get
         * returns null for a missing key.
         */
        public static SyncIntervalMap fromValue(int value) {
            return valueMap.get(value);
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Equals -2, the AUTOMATIC value; the constructor uses it, and so does setSyncEnabled when
     * sync is turned back on.
     */
    public static final int DEFAULT_SYNC_INTERVAL = SyncIntervalMap.AUTOMATIC.getValue();

    /**
     * Stays null until the first getSettings call creates it. Its values mix Boolean, String,
     * Integer and null.
     */
    private Map<Integer, Object> settings;

    private boolean lowLight;

    private String username;

    private boolean vibrate;
    private boolean notifications;
    private boolean sounds;

    private boolean hideOptionsIfTheyAreNotAvailable;
    private boolean showOrderDetailsAtCreationTime;
    private boolean addNewOrderItemIfItIsNotFound;
    private boolean alwaysShowOrderItemDetailsAtCreationTime;

    private CatalogBrowserViewTypeEnum catalogBrowserViewType;
    private CatalogBrowserViewTypeEnum catalogBrowserForSelectViewType;
    private CatalogBrowserViewTypeEnum catalogBrowserForDesignerViewType;

    private OrderListViewType orderListViewType;

    private OrderLocationViewTypeEnum orderLocationViewType;
    private OrderLocationListFilter tableListFilter;

    private OrderListFilter orderListFilter;
    private OrderListSort orderListSort;

    private OrderItemListFilterForOrderItems orderItemListFilter;
    private OrderItemListSort orderItemListSort;
    private OrderItemListFilterForOrder orderItemListFilterForOrder;
    private OrderItemListSort orderItemListSortForOrder;

    private OrderListFilter orderListMonitorFilter;
    private OrderListSort orderListMonitorSort;

    private OrderListFilter orderListGuestFilter;
    private OrderListSort orderListGuestSort;

    private OrderItemListFilter groupedOrderItemListFilter;
    private GroupedOrderItemListSort groupedOrderItemListSort;

    /**
     * Holds a SyncIntervalMap value as a long: -1 for disabled, -2 for automatic, or a period in
     * milliseconds. setSyncInterval accepts any long, so the field can hold a value with no
     * matching constant.
     */
    private long syncInterval;

    private boolean showInformationDialogs;

    private int lastAppVersionCode;
    private int launchCount;
    private long licenseExpirationMsgShownDays;

    private boolean showTipCalculatorPanel;
    private boolean includeTaxOnTip;
    private int roundTipMode;
    private int tipPercentage;

    /**
     * Needs AppContext's version checks to be available, because the vibrate and sounds defaults
     * depend on the app version type. Each filter field gets a new object, so no two filter fields
     * share state.
     */
    public SettingsDTO() {
        this.lowLight = false;

        this.username = "";

        // Vibrate and sounds default to off for the SLIDE_PLAYER and TV_SALE version types and to
        // on for every other type.
        Device.AppVersionTypeEnum appVersionType = ((AppVersionChecks) AppContext.getVersionChecks()).appVersionType;
        this.vibrate = appVersionType != Device.AppVersionTypeEnum.SLIDE_PLAYER
                && appVersionType != Device.AppVersionTypeEnum.TV_SALE;
        this.notifications = true;
        appVersionType = ((AppVersionChecks) AppContext.getVersionChecks()).appVersionType;
        this.sounds = appVersionType != Device.AppVersionTypeEnum.SLIDE_PLAYER
                && appVersionType != Device.AppVersionTypeEnum.TV_SALE;

        this.hideOptionsIfTheyAreNotAvailable = false;
        this.showOrderDetailsAtCreationTime = false;
        this.addNewOrderItemIfItIsNotFound = true;
        this.alwaysShowOrderItemDetailsAtCreationTime = false;

        this.catalogBrowserViewType = CatalogBrowserViewTypeEnum.TAKE_DEFAULT_FROM_BUSINESS;
        // The chained assignment sets both the designer and the select browser types to LIST_VIEW.
        this.catalogBrowserForDesignerViewType = this.catalogBrowserForSelectViewType = CatalogBrowserViewTypeEnum.LIST_VIEW;

        this.orderListViewType = OrderListViewType.GROUPED_BY_STATUS;

        this.orderLocationViewType = OrderLocationViewTypeEnum.LIST_VIEW;
        this.tableListFilter = OrderLocationListFilter.ALL;

        // The default order filter has every flag on and its switch on, so getStatusCodes gives
        // all six order codes.
        this.orderListFilter = new OrderListFilter();
        this.orderListSort = OrderListSort.TIMESTAMP_DESC;

        // The two item filters build their own order filters through their buildFilter methods, so
        // those order filters are separate from the orderListFilter created above.
        this.orderItemListFilter = new OrderItemListFilterForOrderItems();
        this.orderItemListSort = OrderItemListSort.TIMESTAMP_ASC;
        this.orderItemListFilterForOrder = new OrderItemListFilterForOrder();
        this.orderItemListSortForOrder = OrderItemListSort.TIMESTAMP_ASC;

        // Turns allOrders off so the status flags decide. setLockedOrders is never called, so
        // locked stays on from the constructor. Of the extended statuses, only processing, ready
        // and sending stay on.
        this.orderListMonitorFilter = new OrderListFilter();
        this.orderListMonitorFilter.setAllOrders(false);
        this.orderListMonitorFilter.setOpenOrders(false);
        this.orderListMonitorFilter.setClosedOrders(true);
        this.orderListMonitorFilter.setVerifiedOrders(true);
        this.orderListMonitorFilter.setPaidOrders(true);
        this.orderListMonitorFilter.setCanceledOrders(false);
        this.orderListMonitorFilter.setAllOrderExtendedStatuses(false);
        this.orderListMonitorFilter.setPendingOrders(false);
        this.orderListMonitorFilter.setProcessingOrders(true);
        this.orderListMonitorFilter.setReadyOrders(true);
        this.orderListMonitorFilter.setSendingOrders(true);
        this.orderListMonitorFilter.setDeliveredOrders(false);
        this.orderListMonitorFilter.setUndefinedOrders(false);
        this.orderListMonitorSort = OrderListSort.TIMESTAMP_DESC;

        // Covers the same order statuses as the monitor filter, LOCKED included. Its extended
        // flags differ: pending and delivered are on as well, and only the all flag and undefined
        // are off.
        this.orderListGuestFilter = new OrderListFilter();
        this.orderListGuestFilter.setAllOrders(false);
        this.orderListGuestFilter.setOpenOrders(false);
        this.orderListGuestFilter.setClosedOrders(true);
        this.orderListGuestFilter.setVerifiedOrders(true);
        this.orderListGuestFilter.setPaidOrders(true);
        this.orderListGuestFilter.setCanceledOrders(false);
        this.orderListGuestFilter.setAllOrderExtendedStatuses(false);
        this.orderListGuestFilter.setPendingOrders(true);
        this.orderListGuestFilter.setProcessingOrders(true);
        this.orderListGuestFilter.setReadyOrders(true);
        this.orderListGuestFilter.setSendingOrders(true);
        this.orderListGuestFilter.setDeliveredOrders(true);
        this.orderListGuestFilter.setUndefinedOrders(false);
        this.orderListGuestSort = OrderListSort.TIMESTAMP_DESC;

        // The order side of the grouped filter is built with useNonCountableStatuses false, so
        // open, locked and canceled read as off whatever is stored. Its getStatusCodes gives
        // CLOSED, VERIFIED and PAID.
        OrderListFilter orderListFilter = new OrderListFilter(false);
        orderListFilter.setAllOrders(false);
        orderListFilter.setOpenOrders(false);
        orderListFilter.setClosedOrders(true);
        orderListFilter.setVerifiedOrders(true);
        orderListFilter.setPaidOrders(true);
        orderListFilter.setCanceledOrders(false);
        orderListFilter.setAllOrderExtendedStatuses(false);
        orderListFilter.setPendingOrders(true);
        orderListFilter.setProcessingOrders(true);
        orderListFilter.setReadyOrders(true);
        orderListFilter.setSendingOrders(true);
        orderListFilter.setDeliveredOrders(true);
        orderListFilter.setUndefinedOrders(false);

        // The item side is also built with its switch off. With allOrderItems off, its codes run
        // from REQUESTED to DELIVERED and never include OPEN or CANCELED.
        this.groupedOrderItemListFilter = new OrderItemListFilter(orderListFilter, false);
        this.groupedOrderItemListFilter.setAllOrderItems(false);
        this.groupedOrderItemListFilter.setOpenOrderItems(false);
        this.groupedOrderItemListFilter.setRequestedOrderItems(true);
        this.groupedOrderItemListFilter.setPreparingOrderItems(true);
        this.groupedOrderItemListFilter.setPreparedOrderItems(true);
        this.groupedOrderItemListFilter.setSendingOrderItems(true);
        this.groupedOrderItemListFilter.setDeliveredOrderItems(true);
        this.groupedOrderItemListFilter.setCanceledOrderItems(false);
        this.groupedOrderItemListSort = GroupedOrderItemListSort.NAME_ASC;

        // Sync starts enabled, in AUTOMATIC mode.
        this.syncInterval = SettingsDTO.DEFAULT_SYNC_INTERVAL;

        this.showInformationDialogs = false;

        this.lastAppVersionCode = 0;
        this.launchCount = 0;
        this.licenseExpirationMsgShownDays = 0;

        this.showTipCalculatorPanel = true;
        this.includeTaxOnTip = true;
        this.roundTipMode = 1;
        this.tipPercentage = 10;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAddNewOrderItemIfItIsNotFound() {
        return addNewOrderItemIfItIsNotFound;
    }

    public boolean isAlwaysShowOrderItemDetailsAtCreationTime() {
        return alwaysShowOrderItemDetailsAtCreationTime;
    }

    /**
     * Only the DISABLED value (-1) counts as off. AUTOMATIC (-2) and every other value, even one
     * without a constant, count as on.
     */
    public boolean isSyncEnabled() {
        return syncInterval != SyncIntervalMap.DISABLED.getValue();
    }

    public boolean isHideOptionsIfTheyAreNotAvailable() {
        return hideOptionsIfTheyAreNotAvailable;
    }

    public boolean isIncludeTaxOnTip() {
        return includeTaxOnTip;
    }

    public boolean isLowLight() {
        return lowLight;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public boolean isShowInformationDialogs() {
        return showInformationDialogs;
    }

    public boolean isShowOrderDetailsAtCreationTime() {
        return showOrderDetailsAtCreationTime;
    }

    public boolean isShowTipCalculatorPanel() {
        return showTipCalculatorPanel;
    }

    public boolean isSounds() {
        return sounds;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setAddNewOrderItemIfItIsNotFound(boolean addNewOrderItemIfItIsNotFound) {
        this.addNewOrderItemIfItIsNotFound = addNewOrderItemIfItIsNotFound;
    }

    public void setAlwaysShowOrderItemDetailsAtCreationTime(boolean alwaysShowOrderItemDetailsAtCreationTime) {
        this.alwaysShowOrderItemDetailsAtCreationTime = alwaysShowOrderItemDetailsAtCreationTime;
    }

    public void setCatalogBrowserForDesignerViewType(CatalogBrowserViewTypeEnum catalogBrowserForDesignerViewType) {
        this.catalogBrowserForDesignerViewType = catalogBrowserForDesignerViewType;
    }

    public void setCatalogBrowserForSelectViewType(CatalogBrowserViewTypeEnum catalogBrowserForSelectViewType) {
        this.catalogBrowserForSelectViewType = catalogBrowserForSelectViewType;
    }

    public void setCatalogBrowserViewType(CatalogBrowserViewTypeEnum catalogBrowserViewType) {
        this.catalogBrowserViewType = catalogBrowserViewType;
    }

    /**
     * Acts only when the on/off state changes, so a custom interval survives setSyncEnabled(true).
     * For example, starting at 60_000, enabling leaves 60_000 and disabling sets -1. Enabling
     * again then sets -2 (AUTOMATIC), not 60_000.
     */
    public void setSyncEnabled(boolean enabled) {
        if (isSyncEnabled() != enabled) {
            this.syncInterval = enabled ? SettingsDTO.DEFAULT_SYNC_INTERVAL : SyncIntervalMap.DISABLED.getValue();
        }
    }

    public void setGroupedOrderItemListSort(GroupedOrderItemListSort groupedOrderItemListSort) {
        this.groupedOrderItemListSort = groupedOrderItemListSort;
    }

    public void setHideOptionsIfTheyAreNotAvailable(boolean hideOptionsIfTheyAreNotAvailable) {
        this.hideOptionsIfTheyAreNotAvailable = hideOptionsIfTheyAreNotAvailable;
    }

    public void setIncludeTaxOnTip(boolean includeTaxOnTip) {
        this.includeTaxOnTip = includeTaxOnTip;
    }

    public void setLastAppVersionCode(int lastAppVersionCode) {
        this.lastAppVersionCode = lastAppVersionCode;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setLicenseExpirationMsgShownDays(long licenseExpirationMsgShownDays) {
        this.licenseExpirationMsgShownDays = licenseExpirationMsgShownDays;
    }

    public void setLowLight(boolean lowLight) {
        this.lowLight = lowLight;
    }

    public CatalogBrowserViewTypeEnum getCatalogBrowserForDesignerViewType() {
        return catalogBrowserForDesignerViewType;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public CatalogBrowserViewTypeEnum getCatalogBrowserForSelectViewType() {
        return catalogBrowserForSelectViewType;
    }

    public void setOrderItemListFilter(OrderItemListFilterForOrderItems orderItemListFilter) {
        this.orderItemListFilter = orderItemListFilter;
    }

    public CatalogBrowserViewTypeEnum getCatalogBrowserViewType() {
        return catalogBrowserViewType;
    }

    public void setOrderItemListFilterForOrder(OrderItemListFilterForOrder orderItemListFilterForOrder) {
        this.orderItemListFilterForOrder = orderItemListFilterForOrder;
    }

    public OrderItemListFilter getGroupedOrderItemListFilter() {
        return groupedOrderItemListFilter;
    }

    public void setOrderItemListSort(OrderItemListSort orderItemListSort) {
        this.orderItemListSort = orderItemListSort;
    }

    public GroupedOrderItemListSort getGroupedOrderItemListSort() {
        return groupedOrderItemListSort;
    }

    public void setOrderItemListSortForOrder(OrderItemListSort orderItemListSortForOrder) {
        this.orderItemListSortForOrder = orderItemListSortForOrder;
    }

    public int getLastAppVersionCode() {
        return lastAppVersionCode;
    }

    public void setOrderListFilter(OrderListFilter orderListFilter) {
        this.orderListFilter = orderListFilter;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setOrderListGuestSort(OrderListSort orderListGuestSort) {
        this.orderListGuestSort = orderListGuestSort;
    }

    public long getLicenseExpirationMsgShownDays() {
        return licenseExpirationMsgShownDays;
    }

    public void setOrderListMonitorSort(OrderListSort orderListMonitorSort) {
        this.orderListMonitorSort = orderListMonitorSort;
    }

    public OrderItemListFilterForOrderItems getOrderItemListFilter() {
        return orderItemListFilter;
    }

    public void setOrderListSort(OrderListSort orderListSort) {
        this.orderListSort = orderListSort;
    }

    public OrderItemListFilterForOrder getOrderItemListFilterForOrder() {
        return orderItemListFilterForOrder;
    }

    public void setOrderListViewType(OrderListViewType orderListViewType) {
        this.orderListViewType = orderListViewType;
    }

    public OrderItemListSort getOrderItemListSort() {
        return orderItemListSort;
    }

    public void setTableListFilter(OrderLocationListFilter tableListFilter) {
        this.tableListFilter = tableListFilter;
    }

    public OrderItemListSort getOrderItemListSortForOrder() {
        return orderItemListSortForOrder;
    }

    public void setOrderLocationViewType(OrderLocationViewTypeEnum orderLocationViewType) {
        this.orderLocationViewType = orderLocationViewType;
    }

    /**
     * Returns the held filter object itself, so changes a caller makes through it change this
     * object's filter; the other filter getters behave the same way.
     */
    public OrderListFilter getOrderListFilter() {
        return orderListFilter;
    }

    public void setRoundTipMode(int roundTipMode) {
        this.roundTipMode = roundTipMode;
    }

    public OrderListFilter getOrderListGuestFilter() {
        return orderListGuestFilter;
    }

    public void setShowInformationDialogs(boolean showInformationDialogs) {
        this.showInformationDialogs = showInformationDialogs;
    }

    public OrderListSort getOrderListGuestSort() {
        return orderListGuestSort;
    }

    public void setShowOrderDetailsAtCreationTime(boolean showOrderDetailsAtCreationTime) {
        this.showOrderDetailsAtCreationTime = showOrderDetailsAtCreationTime;
    }

    public OrderListFilter getOrderListMonitorFilter() {
        return orderListMonitorFilter;
    }

    public void setShowTipCalculatorPanel(boolean showTipCalculatorPanel) {
        this.showTipCalculatorPanel = showTipCalculatorPanel;
    }

    public OrderListSort getOrderListMonitorSort() {
        return orderListMonitorSort;
    }

    public void setSounds(boolean sounds) {
        this.sounds = sounds;
    }

    public OrderListSort getOrderListSort() {
        return orderListSort;
    }

    /**
     * Not checked against SyncIntervalMap: any long is stored, and getSyncIntervalMap then returns
     * null for a value without a constant.
     */
    public void setSyncInterval(long syncInterval) {
        this.syncInterval = syncInterval;
    }

    public OrderListViewType getOrderListViewType() {
        return orderListViewType;
    }

    public void setTipPercentage(int tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    public OrderLocationListFilter getTableListFilter() {
        return tableListFilter;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public OrderLocationViewTypeEnum getOrderLocationViewType() {
        return orderLocationViewType;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getRoundTipMode() {
        return roundTipMode;
    }

    /**
     * Creates the map on first use, fills in missing defaults, and returns the map itself, so a
     * caller's put changes these settings directly.
     */
    public Map<Integer, Object> getSettings() {
        // Keys 1 to 6 are set only when the map is first created. If the map already exists, this
        // method does not refill any of them that are missing.
        if (this.settings == null) {
            this.settings = new HashMap<>();

            this.settings.put(SettingType.LOCATION_FOR_GUEST_ORDERS_GUID.getValue(), null);
            this.settings.put(SettingType.INHERIT_BEHAVIOUR_FROM_CURRENT_BUSINESS.getValue(), Boolean.TRUE);
            this.settings.put(SettingType.SHOW_PRICES.getValue(), Boolean.TRUE);
            this.settings.put(SettingType.ALLOW_TAKING_ORDERS_BY_GUESTS.getValue(), Boolean.TRUE);
            this.settings.put(SettingType.ALLOW_ENTERING_GUEST_IDENTIFIER.getValue(), Boolean.TRUE);
            this.settings.put(SettingType.ALLOW_ENTERING_DELIVERY_DATE.getValue(), Boolean.TRUE);
        }
        // From here on, each key is checked on every call. A key that is absent or mapped to null
        // gets its default, and stored non-null values stay untouched, so a null stored under one
        // of these keys is replaced on the next call.
        if (this.settings.get(SettingType.SHOW_ORDER_PREVIEW_WHEN_PRINTING.getValue()) == null) {
            this.settings.put(SettingType.SHOW_ORDER_PREVIEW_WHEN_PRINTING.getValue(), Boolean.TRUE);
        }

        if (this.settings.get(SettingType.SERVER_BASE_URI.getValue()) == null) {
            this.settings.put(SettingType.SERVER_BASE_URI.getValue(), "http://192.168.0.11/");
        }

        // The lock-timeout default depends on the app version type: 10 for SLIDE_PLAYER and
        // TV_SALE, -1 otherwise. The version checks are read only when this key needs a default.
        if (this.settings.get(SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS.getValue()) == null) {
            final Device.AppVersionTypeEnum appVersionType =
                    ((AppVersionChecks) AppContext.getVersionChecks()).appVersionType;
            final boolean forPlayer =
                    appVersionType == Device.AppVersionTypeEnum.SLIDE_PLAYER ||
                            appVersionType == Device.AppVersionTypeEnum.TV_SALE;
            this.settings.put(SettingType.LOCK_APP_FOR_SCREEN_INACTIVITY_MIN_SECONDS.getValue(), forPlayer ? 10 : -1);
        }
        if (this.settings.get(SettingType.TIME_SERVER_HOST.getValue()) == null) {
            this.settings.put(SettingType.TIME_SERVER_HOST.getValue(), "localhost");
        }
        if (this.settings.get(SettingType.DEBUG_MODE.getValue()) == null) {
            this.settings.put(SettingType.DEBUG_MODE.getValue(), Boolean.FALSE);
        }
        if (this.settings.get(SettingType.IMMERSIVE_MODE.getValue()) == null) {
            this.settings.put(SettingType.IMMERSIVE_MODE.getValue(), Boolean.FALSE);
        }
        if (this.settings.get(SettingType.AUTOSTART_AT_BOOT_TIME.getValue()) == null) {
            this.settings.put(SettingType.AUTOSTART_AT_BOOT_TIME.getValue(), Boolean.FALSE);
        }
        if (this.settings.get(SettingType.ALWAYS_IN_THE_FOREGROUND.getValue()) == null) {
            this.settings.put(SettingType.ALWAYS_IN_THE_FOREGROUND.getValue(), Boolean.FALSE);
        }
        // SHOW_PROGRESS is the last key given a default here. SERVER_SHARED_KEY (15) and the three
        // slide-play keys (21 to 23) get none, so the map returns null for them until a value is
        // put.
        if (this.settings.get(SettingType.SHOW_PROGRESS.getValue()) == null) {
            this.settings.put(SettingType.SHOW_PROGRESS.getValue(), Boolean.TRUE);
        }

        return settings;
    }

    /**
     * Casts to int before the lookup, so a long outside int range keeps only its low 32 bits. The
     * result is null when no constant has that value.
     */
    public SyncIntervalMap getSyncIntervalMap() {
        return SyncIntervalMap.fromValue((int) syncInterval);
    }

    public long getSyncInterval() {
        return syncInterval;
    }

    public int getTipPercentage() {
        return tipPercentage;
    }
}

package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Order list adapter - defines format of rows into the orders list.
 */
public class OrderListAdapter3 extends ArrayAdapter<ListEntry> {
       
    /** Whether group by table */
    public boolean groupByTable = false;

    /** Tells whether the order display item is expanded or not, and caches this info */
    public static SparseArray<ExpandState> expandedStates;
    /** Cache the store's key to enable reset of cache (expandedStates) when users switch store */
    public static String cachedStoreKey;

    /** Enumeration for expanded and collapsed states */
    public static enum ExpandState {
        EXPANDED,
        COLLAPSED;
    }
       
    /** List of all list entries */
    public List<ListEntry> items;

    /** Layout inflater */
    public LayoutInflater inflater;

    /**
     * Used by the table and status comparators and by every order query in this adapter.
     */
    public SettingsDTO.OrderListSort sort;
    public SettingsDTO.OrderListFilter filter;

    /**
     * Instantiates a new order list adapter.
     *
     * @param context
     *            the context
     * @param inflater
     *            the inflater
     * @param items
     *            the list entries
     * @param sort
     *            the sort order
     * @param filter
     *            the filter
     * @param groupByTable
     *            whether to group by table
     */
    public OrderListAdapter3(Context context, LayoutInflater inflater, List<ListEntry> items,
                             SettingsDTO.OrderListSort sort, SettingsDTO.OrderListFilter filter, boolean groupByTable) {
        // Resource 0 is passed because getView builds each row itself; items is the same list
        // given to the superclass.
        super(context, 0, items);

        this.items = items;
        this.inflater = inflater;
        this.sort = sort;
        this.filter = filter;
        this.groupByTable = groupByTable;
    }

    /**
     * Combines a given order status and table to a key
     * @param status Order status
     * @param table Table
     * @return Key that represents status and table combined
     */
    public static int statusTableKey(Order.OrderStatus status, Table table) {
        // A null table uses slot 0 and any other table uses id + 2, with each slot spanning all
        // statuses. With 5 statuses, ordinal 3 and no table give 3; with table id 4 the key is 3 +
        // 6 * 5 = 33. status must not be null.
        int tableId = table == null ? 0 : table.getId() + 2;
        int key = status.ordinal() + tableId * Order.OrderStatus.values().length;

        return key;
    }

    /**
     * Gets list of tables, including 'unassigned' table
     * @return List of tables.
     */
    public final List<Table> getTables() {

        // The unassigned table is appended last and only moves when a table sort applies.
        List<Table> tables = TableLocations.filterTables(null, null);
        // Add unassigned table
        tables.add(TableLocations.createUnassignedTable());


        if (sort == SettingsDTO.OrderListSort.TABLE_ASC || sort == SettingsDTO.OrderListSort.TABLE_DESC) {
            Collections.sort(tables, new Comparator<Table>() {
                @Override
                public int compare(Table lhs, Table rhs) {
                    // Compare table names (take care of null values)
                    String  lname = lhs.getName(), rname = rhs.getName();
                    // Null names come before named tables when ascending and after them when
                    // descending, since the whole result is negated.
                    int cmpResult = lname == null && rname == null ? 0 : lname == null ? -1 : rname == null ? 1 : lname.compareTo(rname);
                    // Sort using the requested order
                    return cmpResult * (sort == SettingsDTO.OrderListSort.TABLE_ASC ? 1 : -1);
                }
            });
        }

        return tables;
    }


    /**
     * <p>Populate the orders list with data using group mode.. and keeping previously
     * expanded and collapsed group states.<br>
     * All list currently displayed data will be cleared.
     *
     * @param ordersView Order list view, for which to fill data
     */
    public void populate(ListView ordersView) {
        // Define "expanded" state as very often used..
        ExpandState expanded = ExpandState.EXPANDED;

        // Get statuses
        List<Order.OrderStatus> statuses = new ArrayList<Order.OrderStatus>();

        // Statuses keep enum order unless a status sort applies below.
        for (Order.OrderStatus s : Order.OrderStatus.values())
        {
            if (OrderManager.matchesStatus(s, filter))
            {
                statuses.add(s);
            }
        }

        // Sort by status, if requested

        if (sort == SettingsDTO.OrderListSort.STATUS_ASC || sort == SettingsDTO.OrderListSort.STATUS_DESC) {
            Collections.sort(statuses, new Comparator<Order.OrderStatus>() {
                public int compare(Order.OrderStatus lhs, Order.OrderStatus rhs) {

                    // Compare status labels (take care of null values)
                    String  lname = lhs.getLabel(), rname = rhs.getLabel();

                    int cmpResult = lname == null && rname == null ? 0 : lname == null ? -1 : rname == null ? 1 : lname.compareTo(rname);
                    // Sort using the requested order
                    return cmpResult * (sort == SettingsDTO.OrderListSort.STATUS_ASC ? 1 : -1);
                }
            });
        }


        // Remove expanded states if store changed (to be sure we don't keep expanded states of another store
        if (expandedStates == null || !BusinessUtils.getCurrentBusiness().getGuid().equals(cachedStoreKey)) {
            // expandedStates is static, so expanded groups survive new adapters until the store
            // key changes.
            cachedStoreKey = BusinessUtils.getCurrentBusiness().getGuid();
            expandedStates = new SparseArray<OrderListAdapter3.ExpandState>();
        }

        // Empty out all rows
        items.clear();

        // Add a status header row for each status that has orders
        for (final Order.OrderStatus status : statuses)
        {
            List<Order> ordersForStatus = OrderManager.filterOrders(OrderManager.getOrdersByStatus(status, null, null), null, filter, new OrderManager.OrderSortComparator(sort));


            // If a least one order, add a status row
            if (ordersForStatus.size() > 0)
            {
                // Status rows start collapsed. The binder caches the new state, then toggles the
                // group and refreshes the list.
                items.add(new StatusGroupRow(ordersView, status, null, ExpandState.COLLAPSED, ordersForStatus.size(), new ListItemBinder() {

                    @Override
                    public void bind(ListView ordersView, Object statusv, Object table, ExpandState state) {
                        Order.OrderStatus  status = (Order.OrderStatus) statusv;

                        // Cache (key int, value boolean) the expanded state.
                        expandedStates.put(statusTableKey(status, null), state);

                        // Open or close the group (and cache entries), and refresh the list

                        toggleStatusGroup(ordersView, items, status, state);
                        ((OrderListAdapter3) ordersView.getAdapter()).notifyDataSetChanged();
                    }

                }));
            }

        }
        // Re-open any entries that have been previously opened (by order status)
        List<Table> tables = getTables();

        // Expansion is restored only after every status row exists. Each cached EXPANDED status is
        // opened first and its tables after that, because table rows appear only once the status
        // opens. Without groupByTable no table rows exist, so table states have no effect.
        for (final Order.OrderStatus status : statuses)
        {

            ExpandState state = expandedStates.get(statusTableKey(status, null));
            // Expand status entry if previously expanded state found
            if (state == expanded)
            {
                toggleStatusGroup(ordersView, items, status, state);

                // Now loop tables and expand, if needed
                for (Table table : tables)
                {
                    // Expand table, if previously expanded
                    ExpandState tableState = expandedStates.get(statusTableKey(status, table));
                    if (tableState == expanded)
                    {
                        toggleTableGroup(ordersView, items, status, table, tableState);
                    }
                }
            }

        }

    }

    /**
     * Expand or collapse the given status/<orders of any table> group.
     * @param ordersView Order list view
     * @param recentItems Will contain list of all displayed items
     * @param status Order status to expand or collapse
     * @param state Expanded or collapsed state to apply
     */
    public final void toggleStatusGroup(ListView ordersView, List<ListEntry> recentItems, Order.OrderStatus status, ExpandState state) {
        // Locate the order status entry (for all tables)

        int itemIdx = 0; // Index of item, if found or inserted
        OrderStatusHeader header = null; // Header, if found
        for (; itemIdx < recentItems.size(); itemIdx++)
        {
            // Only the header with a null table is the status group itself, and nothing happens
            // when none is found.
            if (recentItems.get(itemIdx) instanceof OrderStatusHeader && ((OrderStatusHeader) recentItems.get(itemIdx)).getStatus().equals(status) && ((OrderStatusHeader) recentItems.get(itemIdx)).getTable() == null)
            {
                // Entry found
                header = (OrderStatusHeader) recentItems.get(itemIdx);
                break;
            }
        }

        // If found, expand or collapse it
        if (header != null)
        {

            header.setExpandState(state);
            // Add or delete sub items..
            if (state == ExpandState.COLLAPSED)
            {
                // Flags each row after the header up to the next level 1 header or the end of the
                // list.
                for (int i = itemIdx + 1; i < recentItems.size() && (!(recentItems.get(i) instanceof OrderStatusHeader) || ((OrderStatusHeader) recentItems.get(i)).getLevel() != 1); i++)
                {
                    recentItems.get(i).setRemoved(true);
                }


                // Remove all rows that have to be removed
                for (int i = recentItems.size() - 1; i >= 0; i--)
                {
                    // The sweep walks backwards over the whole list, so a removal never shifts
                    // rows that are still to be checked.
                    if (recentItems.get(i).isRemoved())
                    {
                        recentItems.remove(i);
                    }
                }

            } else
            // Expanded, so add sub items
            if (state == ExpandState.EXPANDED)
            {
                boolean byTable = groupByTable;
                if ( ! byTable)
                {
                    List<Order> ordersForStatus = OrderManager.filterOrders(OrderManager.getOrdersByStatus(status, null, null), null, filter, new OrderManager.OrderSortComparator(sort));

                    // Add orders
                    for (Order order : ordersForStatus)
                    {
                        // Incrementing before each insert keeps the rows in query order just below
                        // the header.
                        itemIdx++; // Add buttons after header
                        recentItems.add(itemIdx, new OrderListRow(ordersView, order));
                    }
                }
                else
                {
                    // Add tables to statuses (including unassigned Table)

                    List<Table> tabs = getTables();

                    for (Table table : tabs) {

                        // Tables with no matching orders get no row.
                        List<Order> ordersForStatus = OrderManager.filterOrders(OrderManager.getOrdersByStatus(status, table, null), null, filter, new OrderManager.OrderSortComparator(sort));


                        // If there is at least one order, add this table into sub-list
                        if (ordersForStatus.size() > 0 ) {
                            // Add tab
                            itemIdx++; // Add buttons after header

                            // Table rows start collapsed, and the binder caches their state under
                            // the combined status and table key.
                            recentItems.add(itemIdx, new TableGroupRow(ordersView, status, table, ExpandState.COLLAPSED, ordersForStatus.size(), new ListItemBinder() {

                                @Override
                                public void bind(ListView ordersView, Object status0, Object table0, ExpandState state) {
                                    Order.OrderStatus status = (Order.OrderStatus) status0;
                                    Table table = (Table) table0;

                                    // Cache (key int, value boolean) the expanded state (for status + table combination)
                                    expandedStates.put(statusTableKey(status, table), state);

                                    // Open or close the group (and cache entries), and refresh the list

                                    toggleTableGroup(ordersView, recentItems, status, table, state); // Open or close sub entries



                                    ((OrderListAdapter3) ordersView.getAdapter()).notifyDataSetChanged();
                                }

                            }));

                        }
                    }
                }

            }
        }
    }

    /**
     * Expand or collapse the given status/table combination (default not expanded).
     *
     * @param ordersView Order list view
     * @param recentItems Will contain list of all displayed items
     * @param status Order status to expand or collapse
     * @param table Table The table to check
     * @param state Expanded or collapsed state to apply
     */
    public final void toggleTableGroup(ListView ordersView, List<ListEntry> recentItems, Order.OrderStatus status, Table table, ExpandState state) {

        // Locate the order status / table combination entry

        int itemIdx = 0; // Index of item, if found or inserted

        OrderStatusHeader header = null; // Header, if found
        for (; itemIdx < recentItems.size(); itemIdx++)
        {
            // Matched by table id, so table must not be null.
            if (recentItems.get(itemIdx) instanceof OrderStatusHeader && ((OrderStatusHeader) recentItems.get(itemIdx)).getStatus().equals(status) && ((OrderStatusHeader) recentItems.get(itemIdx)).getTable() != null && ((Table) ((OrderStatusHeader) recentItems.get(itemIdx)).getTable()).getId() == table.getId())
            {
                // Entry found
                header = (OrderStatusHeader) recentItems.get(itemIdx);
                break;
            }
        }

        // If found, expand or collapse it
        if (header != null)
        {

            header.setExpandState(state);
            // Add or delete sub items..
            if (state == ExpandState.COLLAPSED)
            {
                // Stops at the next level 1 or level 2 header, so collapsing a table group never
                // consumes the following status or table group.
                for (int i = itemIdx + 1; i < recentItems.size() && (!(recentItems.get(i) instanceof OrderStatusHeader) || (((OrderStatusHeader) recentItems.get(i)).getLevel() != 1 && ((OrderStatusHeader) recentItems.get(i)).getLevel() != 2)); i++)
                {
                    recentItems.get(i).setRemoved(true);
                }


                // Remove all rows that have to be removed
                for (int i = recentItems.size() - 1; i >= 0; i--)
                {
                    if (recentItems.get(i).isRemoved())
                    {
                        recentItems.remove(i);
                    }
                }

            } else
            // Expanded, so add sub items
            if (state == ExpandState.EXPANDED)
            {
                List<Order> filteredForTableAndStatus = OrderManager.filterOrders(OrderManager.getOrdersByStatus(status, table, null), null, filter, new OrderManager.OrderSortComparator(sort));

                // The row count is refreshed from the current query on each expand.
                header.setCount(filteredForTableAndStatus.size());

                // Add buttons for the table
                for (Order order : filteredForTableAndStatus)
                {
                    itemIdx++; // Add buttons after header
                    recentItems.add(itemIdx, new OrderListRow(ordersView, order));
                }

            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Return the item view type of the given item (pass the request to the item)
        return items.get(position).getViewType();
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get a view of the requested item
        return items.get(position).getView(inflater, convertView);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Return the number of view types
        return 3;
    }
       
}

/*
 * Header row for one table inside a status group, one level below the status rows. It is labelled
 * with the table's name and uses view type 1, apart from the status rows' type 0.
 */
package unnamed;

import android.widget.ListView;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;

/**
 * Level 2 header of a grouped order list: one table within an order status.
 */
public class TableGroupRow extends OrderStatusHeader {

    public TableGroupRow(ListView listView, Order.OrderStatus status, Table table,
                         OrderListAdapter3.ExpandState expandState, int count, ListItemBinder binder) {
        super(listView, status, table, expandState, count, binder);
    }

    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public String getLabel() {
        // Unlike a status row, this needs a non-null table, or getLabel throws
        // NullPointerException.
        return table.getName();
    }

    @Override
    public int getViewType() {
        return 1;
    }
}

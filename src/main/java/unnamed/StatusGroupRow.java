/*
 * Header row for one order status at the top level of the grouped list. It is labelled with the
 * status label and uses view type 0, while the table rows beneath it use level 2 and view type 1.
 */
package unnamed;

import android.widget.ListView;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;

/**
 * Level 1 header of a grouped order list: one order status.
 */
public class StatusGroupRow extends OrderStatusHeader {

    public StatusGroupRow(ListView listView, Order.OrderStatus status, Table table,
                          OrderListAdapter3.ExpandState expandState, int count, ListItemBinder binder) {
        super(listView, status, table, expandState, count, binder);
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public String getLabel() {
        // The table passed to the constructor plays no part in the label.
        return status.getLabel();
    }

    @Override
    public int getViewType() {
        return 0;
    }
}

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Table;

/**
 * A header row of a grouped order list: an order status (level 1) or a table within a status
 * (level 2), with the number of orders and an expanded or collapsed state. Toggling the header
 * hands the new state to its binder, which opens or closes the group.
 */
public abstract class OrderStatusHeader implements ListEntry {

    public final ListView listView;
    public final Order.OrderStatus status;
    public final Table table;
    public OrderListAdapter3.ExpandState expandState;
    public int count;
    public final ListItemBinder binder;
    public boolean selected;
    public boolean removed;

    public OrderStatusHeader(ListView listView, Order.OrderStatus status, Table table,
                             OrderListAdapter3.ExpandState expandState, int count, ListItemBinder binder) {
        this.listView = listView;
        this.status = status;
        this.table = table;
        this.expandState = expandState;
        this.count = count;
        this.binder = binder;
    }

    /** 1 for a status header, 2 for a table header. */
    public abstract int getLevel();

    /** The text shown before the count. */
    public abstract String getLabel();

    public Order.OrderStatus getStatus() {
        return status;
    }

    /** The table of a level 2 header, null for a status header. */
    public Table getTable() {
        return table;
    }

    public OrderListAdapter3.ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandState(OrderListAdapter3.ExpandState expandState) {
        this.expandState = expandState;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Called when the header row is pressed (the list opens a context menu for every row): opens
     * a collapsed group and closes an expanded one. view is the pressed row.
     */
    public void handleLongPress(View view) {
        OrderListAdapter3.ExpandState newState = expandState == OrderListAdapter3.ExpandState.EXPANDED
                ? OrderListAdapter3.ExpandState.COLLAPSED
                : OrderListAdapter3.ExpandState.EXPANDED;
        if (binder != null) {
            binder.bind(listView, status, table, newState);
        } else {
            setExpandState(newState);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
        String sign = expandState == OrderListAdapter3.ExpandState.EXPANDED ? "\u25BE " : "\u25B8 ";
        view.setText(sign + getLabel() + " (" + count + ")");
        float density = view.getResources().getDisplayMetrics().density;
        view.setPadding((int) (16 * density * getLevel()), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isRemoved() {
        return removed;
    }

    @Override
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}

package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an order row of the monitor list opens the row's context menu (status, print,
 * share, transfer...), as a long press does.
 */
public class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final OrderListFragment fragment;

    public OrderItemClickListener(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }
}

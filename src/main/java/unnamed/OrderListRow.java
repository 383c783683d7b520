/*
 * Adapts one Order to a list row: it builds or reuses a row view through OrderListAdapter, reports
 * view type 2, and carries selected and removed flags that callers set and read.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixlara.ecat.core.data.domainentities.Order;

public class OrderListRow implements ListEntry {

	public Order order;
	public boolean selected;
	public boolean removed;
    public ListView listView;

    public OrderListRow(ListView listView, Order order) {
        this.listView = listView;
        this.order = order;
    }

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// A recycled convertView is rebound as it is; a new view is built only when none is
		// offered.
		if (convertView == null) {
            convertView = OrderListAdapter.createView(listView.getContext(), inflater);
		}
        OrderListAdapter.bindView(convertView, order);

		return convertView;
	}

	@Override
	public int getViewType() {
		return 2;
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

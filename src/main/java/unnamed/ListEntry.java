package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a grouped order list (OrderListAdapter3): a status or table header, or an order.
 */
public interface ListEntry {

    /** Returns the row view, reusing convertView when it is of this entry's view type. */
    View getView(LayoutInflater inflater, View convertView);

    /** 0 status header, 1 table header, 2 order row. */
    int getViewType();

    boolean isSelected();

    void setSelected(boolean selected);

    /** Marks the entry for removal when its group collapses. */
    boolean isRemoved();

    void setRemoved(boolean removed);
}

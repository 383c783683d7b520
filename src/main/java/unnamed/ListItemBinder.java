/*
 * Contract for filling one list row from a model, a view model and an expand state.
 */
package unnamed;

import android.widget.ListView;

public interface ListItemBinder {

    void bind(ListView listView, Object model, Object vm, OrderListAdapter3.ExpandState expandState);
}

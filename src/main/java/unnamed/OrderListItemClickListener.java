package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an order list row opens the same context menu as a long press.
 */
public class OrderListItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }
}

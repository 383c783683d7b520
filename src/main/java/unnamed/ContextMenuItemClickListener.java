/*
 * Turns a plain tap on a list item into opening that item's context menu; the fragment passed in
 * is not kept.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {
    public ContextMenuItemClickListener(OrderListFragment fragment) {
        super();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }
}

/*
 * Handles a tap on a list row by opening that row's context menu through its AdapterView. The
 * constructor ignores the activity it is given and keeps no state.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ixlara.ecat.activity.OrderItemListActivity;

public class OrderItemListItemClickListener implements AdapterView.OnItemClickListener {
    
    public OrderItemListItemClickListener(OrderItemListActivity orderItemListActivity) {
        super();
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        adapterView.showContextMenuForChild(view);
    }
    
}

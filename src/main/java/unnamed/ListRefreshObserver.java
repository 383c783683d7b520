package unnamed;

import android.database.DataSetObserver;

import com.ixlara.ecat.activity.OrderItemListActivity;

/**
 * Keeps the order item list screen's title, menu and empty view in step with its adapter:
 * every change redraws the screen without reloading (refresh(false)).
 */
public class ListRefreshObserver extends DataSetObserver {
    public final OrderItemListActivity activity;

    public ListRefreshObserver(OrderItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        activity.refresh(false);
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        activity.refresh(false);
    }
}

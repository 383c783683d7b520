package unnamed;

import android.database.DataSetObserver;

/**
 * Refreshes the orders on any data change or invalidation, passing false in both cases, so only
 * the title, menu and visibility are updated (no reload, which would loop).
 */
public class OrderListObserver extends DataSetObserver {
    public final OrderActivityCallbacks owner;

    public OrderListObserver(OrderActivityCallbacks owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.refresh(false);

        super.onChanged();
    }

    @Override
    public void onInvalidated() {
        owner.refresh(false);

        super.onInvalidated();
    }

}

/*
 * Callable that replaces the saved order-item list filter with a new OrderItemListFilterForOrder
 * and saves the settings. Then, only when OrderActivity's static editSession is set, it starts an
 * AppDialogs.SyncTask for that session's order with refresh and callback objects for the activity.
 * The settings are reset even without a session.
 */
package unnamed;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

public class OrderSaveTask implements Callable {
    public final OrderActivity activity;

    public OrderSaveTask(final OrderActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        SettingsManager.getInstance().getSettings().setOrderItemListFilterForOrder(new SettingsDTO.OrderItemListFilterForOrder());
        SettingsManager.getInstance().save();

        final OrderActivity activity = this.activity;
        if (OrderActivity.editSession != null) {
            new AppDialogs.SyncTask(
                    activity,
                    R.string.saving, R.string.saved,
                    OrderActivity.editSession.order,
                    new OrderRefreshTask(activity),
                    new OrderSaveCallback(activity)
            )
            .execute();
        }

        return null;
    }
}

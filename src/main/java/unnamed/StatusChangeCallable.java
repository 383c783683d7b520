package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ixlara.ecat.activity.GroupedOrderItemListActivity;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * Confirmed batch status change of the grouped item list: runs {@link ApplyOrderStatusTask} off
 * the main thread behind a progress dialog, then onSuccess (may be null).
 */
public class StatusChangeCallable implements Callable<Integer> {
    public final GroupedOrderItemListActivity activity;
    public final OrderItem.OrderItemStatus status;
    public final Callable<Integer> onSuccess;

    public StatusChangeCallable(GroupedOrderItemListActivity activity, OrderItem.OrderItemStatus status,
            Callable<Integer> onSuccess) {
        this.activity = activity;
        this.status = status;
        this.onSuccess = onSuccess;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer call() throws Exception {
        Callable<Integer> action = new ApplyOrderStatusTask(activity, status,
                new Handler(Looper.getMainLooper()));
        new AppDialogs.DialogTask(activity, R.string.saving, R.string.saved, action, onSuccess).execute();
        return null;
    }
}

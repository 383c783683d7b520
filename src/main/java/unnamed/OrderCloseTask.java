package unnamed;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

/**
 * Runs after the checkout closed the order: the host screen is refreshed, a sync starts and a
 * short message names the closed order.
 */
public class OrderCloseTask implements Callable<Integer> {
    public final FragmentActivity activity;
    public final String orderLabel;

    public OrderCloseTask(OrderEditDetailsFragment fragment, FragmentActivity activity, String orderLabel) {
        this.activity = activity;
        this.orderLabel = orderLabel;
    }

    @Override
    public Integer call() throws Exception {
        if (activity instanceof Refreshable) {
            ((Refreshable) activity).refresh();
        }
        EntitySynchronizer.getInstance().startSync(true, true, false);
        Toast.makeText(activity, activity.getString(R.string.close_order) + ": " + orderLabel,
                Toast.LENGTH_SHORT).show();
        return null;
    }
}

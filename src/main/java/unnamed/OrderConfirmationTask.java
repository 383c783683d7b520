/*
 * Callable run once an order is confirmed. It refreshes the activity if the activity is
 * Refreshable, starts a sync with EntitySynchronizer, and shows an information dialog with the
 * order number. ConfirmationDismissCallback handles the dialog's dismissal. The fragment passed to
 * the constructor is not kept.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecatmanager.R;

import java.util.concurrent.Callable;

public class OrderConfirmationTask implements Callable {
    public final FragmentActivity activity;
    public final String orderNumber;

    public OrderConfirmationTask(OrderEditDetailsFragment fragment,
                                 FragmentActivity activity,
                                 String orderNumber) {
        this.activity = activity;
        this.orderNumber = orderNumber;
    }

    @Override
    public Object call() throws Exception {
        if (activity instanceof Refreshable) {
            ((Refreshable)activity).refresh();
        }

        EntitySynchronizer.getInstance().startSync(true, true, false);

        String formatText = activity.getString(R.string.order_confirmed_successfully);
        // The order number fills the placeholder in the localized success text.
        String message =  String.format(formatText, orderNumber);

        AppDialogs.showMessageDialog(
                activity,
                activity.getString(R.string.order_confirmation),
                message,
                R.attr.mdIcActionInfo,
                new ConfirmationDismissCallback(this));

        // The task has no result of its own, so it returns null.
        return null;
    }
}

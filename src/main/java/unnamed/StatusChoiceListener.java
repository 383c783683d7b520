package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;

/**
 * Click listener of a single-choice status dialog: the choice at index which is statuses[which].
 * The dialog is closed before the listener runs.
 */
public class StatusChoiceListener implements DialogInterface.OnClickListener {
    public final StatusListener listener;
    public final List<OrderItem.OrderItemStatus> statuses;

    public StatusChoiceListener(StatusListener listener, List<OrderItem.OrderItemStatus> statuses) {
        this.listener = listener;
        this.statuses = statuses;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which >= 0 && which < statuses.size()) {
            listener.change(statuses.get(which));
        }
    }
}

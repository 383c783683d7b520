/*
 * When an entry in a status-choice dialog is clicked, closes the dialog and passes the status at
 * the clicked index to the listener; the list must be in the same order as the dialog's items.
 */
package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.activity.OrderActivity;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;

public class OrderItemStatusListener implements DialogInterface.OnClickListener {
	public final OrderItemRules.Listener listener;
	public final List orderItemStatuses;

	public OrderItemStatusListener(OrderItemRules.Listener listener, List orderItemStatuses) {
		super();
		this.listener = listener;
		this.orderItemStatuses = orderItemStatuses;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The listener must be a StatusListener; otherwise the cast below throws
		// ClassCastException.
		OrderItemRules.Listener l = this.listener;
		OrderItem.OrderItemStatus status = (OrderItem.OrderItemStatus) orderItemStatuses.get(which);
		((StatusListener) l).change(status);
	}

}

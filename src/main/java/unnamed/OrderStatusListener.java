package unnamed;

import android.content.DialogInterface;

import com.ixlara.ecat.core.data.domainentities.Order;

/**
 * Turns a row tap in the extended-status dialog into a status change on the stored handler.
 */
public class OrderStatusListener implements DialogInterface.OnClickListener
{
    public final OrderActions.ExtendedStatusCallback statusHandler;

    public OrderStatusListener(OrderActions.ExtendedStatusCallback handler)
    {
        statusHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The dialog is dismissed before the status is applied, so it closes even if applyStatus
        // throws.
        dialogInterface.dismiss();
        // The selected row position maps to an extended order status
        switch (i)
        {
            // Rows 0 to 4 map to statuses in this order. Any other position only closes the
            // dialog.
            case 0:
                ((OrderActions$ExtendedStatusHandler) statusHandler).applyStatus(Order.OrderExtendedStatus.PENDING);
                break;
            case 1:
                ((OrderActions$ExtendedStatusHandler) statusHandler).applyStatus(Order.OrderExtendedStatus.PROCESSING);
                break;
            case 2:
                ((OrderActions$ExtendedStatusHandler) statusHandler).applyStatus(Order.OrderExtendedStatus.READY);
                break;
            case 3:
                ((OrderActions$ExtendedStatusHandler) statusHandler).applyStatus(Order.OrderExtendedStatus.SENDING);
                break;
            case 4:
                ((OrderActions$ExtendedStatusHandler) statusHandler).applyStatus(Order.OrderExtendedStatus.DELIVERED);
                break;
        }
    }
}

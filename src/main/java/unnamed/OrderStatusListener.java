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
        // The dialog is dismissed before the status is applied, so it closes even if select
        // throws.
        dialogInterface.dismiss();
        // The selected row position maps to an extended order status
        switch (i)
        {
            // Rows 0 to 4 map to statuses in this order. Any other position only closes the
            // dialog.
            case 0:
                statusHandler.select(Order.OrderExtendedStatus.PENDING);
                break;
            case 1:
                statusHandler.select(Order.OrderExtendedStatus.PROCESSING);
                break;
            case 2:
                statusHandler.select(Order.OrderExtendedStatus.READY);
                break;
            case 3:
                statusHandler.select(Order.OrderExtendedStatus.SENDING);
                break;
            case 4:
                statusHandler.select(Order.OrderExtendedStatus.DELIVERED);
                break;
        }
    }
}

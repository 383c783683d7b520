package unnamed;

import android.graphics.Color;

import com.ixlara.ecat.core.data.domainentities.Order;

/**
 * The colour that marks an order's extended status in the order views (a tinted, rounded
 * background with a stroke of this colour).
 */
public class OrderStatusColor {

    public final Order.OrderExtendedStatus status;

    public OrderStatusColor(Order.OrderExtendedStatus status) {
        this.status = status;
    }

    /** An opaque ARGB colour; grey for a null or undefined status. */
    public int getColor() {
        if (status == null) {
            return Color.GRAY;
        }
        switch (status) {
            case PENDING:
                return Color.parseColor("#FFFF9800");
            case PROCESSING:
                return Color.parseColor("#FF2196F3");
            case READY:
                return Color.parseColor("#FF4CAF50");
            case SENDING:
                return Color.parseColor("#FF9C27B0");
            case DELIVERED:
                return Color.parseColor("#FF607D8B");
            default:
                return Color.GRAY;
        }
    }
}

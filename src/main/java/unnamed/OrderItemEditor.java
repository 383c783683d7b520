package unnamed;

import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.OrderItem;

import java.util.List;

/** Editing of an order item's details (see PriceViews.showItemPrice). */
public final class OrderItemEditor {

    private OrderItemEditor() {
    }

    /** Receives the values chosen for an order item: quantity, modifiers, tags and note. */
    public interface OnOrderItemChangedListener {
        void onOrderItemChanged(OrderItem orderItem, int quantity, List<ItemModifier> itemModifiers, String comment, String attachment);
    }
}

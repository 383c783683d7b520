package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecatmanager.R;

/**
 * The modifier dialog of an order item: a list (R.id.list) with a {@link ModifierAdapter} and a
 * price line (R.id.txt_price).
 */
public class ModifierDialog {

    /**
     * Shows the item's total with the modifiers now ticked in the list (unit price plus modifiers,
     * times quantity, less the item's discount). Does nothing when the view lacks the list or the
     * price line.
     */
    public static void updatePrice(Dialog dialog, View view) {
        if (view == null) {
            return;
        }
        View list = view.findViewById(R.id.list);
        TextView price = (TextView) view.findViewById(R.id.txt_price);
        if (!(list instanceof ListView) || price == null) {
            return;
        }
        Adapter adapter = ((ListView) list).getAdapter();
        if (!(adapter instanceof ModifierAdapter)) {
            return;
        }
        ModifierAdapter modifierAdapter = (ModifierAdapter) adapter;
        OrderItem item = modifierAdapter.orderItem;
        float total = OrderItemUtils.calculateTotal(item.getSelectedPriceAmount(),
                modifierAdapter.getSelectedModifiers(), item.getQuantity(), item.getDiscount(), null);
        price.setText(DefaultDateFormat.formatAmount(total));
    }
}

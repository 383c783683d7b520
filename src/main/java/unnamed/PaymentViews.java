package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Views of the payment dialog (layout order_payment): totals with tax, the tip calculator panel
 * and the single payment with its change.
 */
public class PaymentViews {
    public TextView paymentMessage;
    public View taxAndTotalLayout;
    public TextView taxName;
    public TextView taxValue;
    public TextView totalAmount;
    public TextView totalTaxIncludedLabel;
    public TextView totalTaxIncluded;
    public TextView showHideTipPanelButton;
    public final TipPanelViews tipPanel = new TipPanelViews();
    public View paymentLayout;
    public EditText payment;
    public TextView change;
}

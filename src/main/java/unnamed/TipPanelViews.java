package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.widget.wheel.WheelView;

/**
 * Views of the tip calculator panel of the payment dialog: tip percentage and guest wheels, the
 * rounding mode, the tip and total per guest and the change of one guest's payment.
 */
public class TipPanelViews {
    public View panelLayout;
    public View includeTaxOnTipLayout;
    public CheckBox includeTaxOnTip;
    public RadioButton roundTip;
    public RadioButton exact;
    public RadioButton roundTotal;
    public WheelView tipPercentage;
    public WheelView guestsQuantity;
    public TextView guestTip;
    public TextView guestTipTotal;
    public TextView totalTipIncludedGuest;
    public TextView totalTipIncluded;
    public EditText guestPayment;
    public TextView guestChange;
}

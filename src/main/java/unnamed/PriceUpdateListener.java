package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Modifier change listener of the order item dialog: when a modifier is ticked, the dialog's
 * price line (in view) is worked out again by {@link ModifierDialog#updatePrice}.
 */
public class PriceUpdateListener {
    public final Dialog dialog;
    public final View view;

    public PriceUpdateListener(Dialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }
}

package unnamed;

import android.view.View;

/**
 * Validates the order details and hands them to the host's saveOrder, which closes the dialog and
 * saves. Invalid fields show their errors and keep the dialog open.
 */
public class SaveClickListener implements View.OnClickListener {
    public final OrderEditFragment fragment;

    public SaveClickListener(OrderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        OrderEditFragment.trySave(fragment, fragment.order);
    }
}

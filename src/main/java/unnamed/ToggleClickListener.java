/*
 * On click, tries to save the fragment's current order and, only if that succeeds, tells the
 * fragment's listener the order was printed.
 */
package unnamed;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final OrderEditFragment presenter;

    public ToggleClickListener(OrderEditFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // trySave is static and receives both the fragment and its order; a false result skips the
        // callback.
        if (OrderEditFragment.trySave(presenter, presenter.order)) {
            presenter.listener.onOrderPrinted(presenter.order);
        }
    }
}

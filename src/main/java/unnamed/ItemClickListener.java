/*
 * On click, saves the fragment's order through trySave, and only when that returns true passes the
 * same order to the fragment's listener.
 */
package unnamed;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final OrderEditFragment controller;

    public ItemClickListener(OrderEditFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (OrderEditFragment.trySave(controller, controller.order)) {
            controller.listener.onOrderTransferred(controller.order);
        }
    }
}

/*
 * Dismisses the order details dialog through the owner fragment's dismiss listener, passing on the
 * clicked view.
 */
package unnamed;

import android.view.View;

/**
 * Closes the order details dialog without saving.
 */
public class CancelClickListener implements View.OnClickListener {
    public final OrderEditFragment fragment;

    public CancelClickListener(OrderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.ownerFragment.getDismissListener().onClick(v);
    }
}

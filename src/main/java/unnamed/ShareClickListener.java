package unnamed;

import android.view.View;

/**
 * Takes the edited details over (as the save button does) and shares the order's receipt image.
 * Nothing happens while a field is invalid.
 */
public class ShareClickListener implements View.OnClickListener {
    public final OrderEditFragment fragment;

    public ShareClickListener(OrderEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (OrderEditFragment.trySave(fragment, fragment.order)) {
            OrderActions.shareOrder(fragment.getActivity(), fragment.order);
        }
    }
}

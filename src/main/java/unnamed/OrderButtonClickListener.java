package unnamed;

import android.view.View;

import com.ixlara.ecat.activity.OrderActivity;

public class OrderButtonClickListener implements View.OnClickListener {
    public final OrderEditFragment owner;

    public OrderButtonClickListener(OrderEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when validation fails. Inside an OrderActivity the dialog closes
        // and saveBeforeRun gets a callable; printing happens only for other hosts.
        if (OrderEditFragment.trySave(this.owner, this.owner.order)) {
            if (this.owner.getActivity() instanceof OrderActivity) {
                this.owner.ownerFragment.getDismissListener().onClick(null);
                ((OrderActivity) this.owner.getActivity()).saveBeforeRun(new OrderActivityCallable((OrderActivity) this.owner.getActivity()));
                return;
            }
            OrderActions.printOrder(this.owner.getActivity(), this.owner.order);
        }
    }
}

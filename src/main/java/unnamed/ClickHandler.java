/*
 * Click listener that tries to save the fragment's order through OrderEditFragment.trySave. Only
 * when that returns true does it report the order to the fragment's listener as shared.
 */
package unnamed;

import android.view.View;

public class ClickHandler implements View.OnClickListener
{
    public final OrderEditFragment fragment;
    
    public ClickHandler(final OrderEditFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        if (OrderEditFragment.trySave(this.fragment, this.fragment.order)) {
            this.fragment.listener.onOrderShared(this.fragment.order);
        }
    }
}

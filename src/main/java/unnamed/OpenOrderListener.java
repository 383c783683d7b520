/*
 * A click handler that tries to save the fragment's order and, only if trySave returns true,
 * starts the order activity for that order.
 */
package unnamed;

import android.view.View;

import com.ixlara.ecat.activity.OrderActivity;

public class OpenOrderListener implements View.OnClickListener {

  public final OrderEditFragment fragment;

  public OpenOrderListener(OrderEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    if (OrderEditFragment.trySave(this.fragment, fragment.order)) {
      this.fragment.startActivity(OrderActivity.createIntent(this.fragment.getActivity(), this.fragment.order));
    }
  }
}

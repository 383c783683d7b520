/*
 * Closes the dialog when an item in its list is tapped, then passes the tapped adapter item to the
 * optional result callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.ecat.commonui.adapter.EnhancedListAdapter;

public class DialogItemClickListener implements AdapterView.OnItemClickListener {
  public final AlertDialog dialog;
  public final Callbacks.ResultCallback<Object> listener;

  public DialogItemClickListener(AlertDialog dialog, Callbacks.ResultCallback<Object> itemSelectionListener) {
    this.dialog = dialog;
    listener = itemSelectionListener;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    // Dismissed before the lookup; the adapter item must be an EnhancedListAdapter.Item, or the
    // cast throws ClassCastException.
    dialog.dismiss();
    EnhancedListAdapter.Item selectedItem = (EnhancedListAdapter.Item) parent.getAdapter().getItem(index);
    if (listener != null) {
      listener.onResult(selectedItem);
    }
  }
}

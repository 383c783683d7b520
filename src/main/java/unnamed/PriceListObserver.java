package unnamed;

import android.database.DataSetObserver;

import com.ixlara.ecat.activity.PriceListActivity;

/**
 * Refreshes the price list screen (empty list hidden, title) whenever its prices change.
 */
public class PriceListObserver extends DataSetObserver {

    public final PriceListActivity activity;

    public PriceListObserver(PriceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.refreshView();
    }
}

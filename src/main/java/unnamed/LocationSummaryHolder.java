package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Views of a table row in the list view of LocationAdapter (layout order_location_summary): the
 * table's icon with text over it, its status and a summary of its last order.
 */
public class LocationSummaryHolder extends ItemViewHolder {
    public ForegroundHolder foreground = new ForegroundHolder();
    public View lastOrderLayout;
    public TextView creationDateText;
    public TextView statusText;
    public TextView totalAmountText;
    /** Opens the table's order list; its tag is this holder. */
    public View orderButton;
}

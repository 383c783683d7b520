package unnamed;

import android.widget.TextView;

/**
 * Views of a table cell in the grid view of LocationAdapter (layout order_location_summary_icon):
 * the table's icon with its name over it and its status below.
 */
public class LocationIconHolder extends ItemViewHolder {
    public ForegroundHolder foreground = new ForegroundHolder();
    public TextView footerText;
}

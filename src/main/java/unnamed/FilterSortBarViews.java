package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/** The slim bar above a list with its filter and sort buttons and their labels. */
public class FilterSortBarViews {
    public LinearLayout slimToolBarLayout;
    public LinearLayout filterLayout;
    public TextView filterText;
    public LinearLayout sortLayout;
    public TextView sortText;
}

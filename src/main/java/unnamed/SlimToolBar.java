package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the slim filter / sort bar above the order lists (ids slim_tool_bar_layout,
 * filter_layout, filter_text, sort_layout, sort_text).
 */
public class SlimToolBar {
    public LinearLayout slimToolBarLayout;
    public LinearLayout filterLayout;
    public TextView filterText;
    public LinearLayout sortLayout;
    public TextView sortText;
}

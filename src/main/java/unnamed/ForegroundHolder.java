package unnamed;

import android.widget.TextView;

/**
 * Views of the text drawn over a location's icon in LocationAdapter rows.
 */
public class ForegroundHolder {
    public TextView text;
}

package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Views of a dialog's title bar (ids lyt_title_bar, txt_title, btn_title_bar_close).
 */
public class TitleBarViews {
    public View layout;
    public TextView titleView;
    public View closeButton;
}

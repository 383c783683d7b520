package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.Price;

/**
 * Row of a price in the price list screen; item is the price shown now (rows are recycled).
 */
public class PriceItemHolder {
    public Price item;
    public TextView nameText;
    public TextView taxIncludedText;
    public ImageView visibleButton;
    public ImageView upButton;
    public ImageView downButton;
    public CheckBox selectedCheck;
    public RadioButton selectedRadio;
}

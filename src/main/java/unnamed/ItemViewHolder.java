package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

/**
 * Holds the views of one list row together with the entity it shows, as public fields that binding
 * code fills and reads; nothing is set here.
 */
public class ItemViewHolder {
    public BaseEntity entity;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView thumbnail;
    public ImageView badgeIcon;
    public TextView priceText;
    public RadioButton selectedRadio;
    public CheckBox selectedCheckBox;
    public TextView titleText;
    public ImageView actionIcon;
    public TextView subtitleText;
    public ImageView statusIcon;
}

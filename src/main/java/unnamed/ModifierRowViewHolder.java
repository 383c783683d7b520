package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.Modifier;

/**
 * Row of a modifier in the modifier list screen; modifier is the one shown now (rows are
 * recycled).
 */
public class ModifierRowViewHolder {
    public Modifier modifier;
    public TextView nameView;
    public TextView taxIncludedView;
    public TextView valueView;
    public ImageView visibleForGuestButton;
    public ImageView upButton;
    public ImageView downButton;
    public CheckBox selectedCheckBox;
    public RadioButton selectedRadioButton;
}

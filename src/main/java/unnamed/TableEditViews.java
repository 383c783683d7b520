package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Views of a table (order location): the edit form's fields, and in lists the availability icon
 * beside the row's common views.
 */
public class TableEditViews extends ItemViewHolder {
    public EditText txtName;
    public EditText txtDescription;
    public CheckBox chkUnavailableStatus;
    public View lytSmallImage;
    public View lytLargeImage;
    public ImageView availabilityIcon;
}

package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of a list row showing an entity: icon, name, description and status. */
public class CatalogItemHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView descriptionText;
    public TextView statusText;
    /** The entity the row currently shows. */
    public Object entity;
}

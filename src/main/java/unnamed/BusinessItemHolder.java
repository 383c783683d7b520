package unnamed;

import android.widget.TextView;

/**
 * Row of a business in the editing list; bindingText shows the catalog the business uses.
 */
public class BusinessItemHolder extends ItemViewHolder {
    public TextView bindingText;
}

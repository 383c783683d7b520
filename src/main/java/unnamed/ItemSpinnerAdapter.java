/*
 * Feeds a spinner with arbitrary objects: the ArrayAdapter base inflates the standard rows and
 * fills them with toString, then bindLabel overwrites the text with the name for entities, in both
 * the closed view and the drop-down.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;

import java.util.Arrays;
import java.util.List;

/**
 * Spinner adapter over plain items: entities show their name, anything else its toString.
 * getItem returns the item itself, so callers read the selection back with getSelectedItem.
 */
public class ItemSpinnerAdapter extends ArrayAdapter<Object> {

    public ItemSpinnerAdapter(Context context, Object[] items) {
        this(context, Arrays.asList(items));
    }

    public ItemSpinnerAdapter(Context context, List<?> items) {
        super(context, android.R.layout.simple_spinner_item, (List<Object>) items);
        // The closed spinner keeps simple_spinner_item, while getDropDownView inflates this layout
        // for the open list.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindLabel(super.getDropDownView(position, convertView, parent), position);
    }

    private View bindLabel(View view, int position) {
        Object item = getItem(position);
        // Items without a name keep the toString text the base already set; the TextView check
        // skips the relabel if a row's root view is not a TextView.
        if (item instanceof IEntityWithName && view instanceof TextView) {
            ((TextView) view).setText(((IEntityWithName) item).getName());
        }
        return view;
    }
}

/*
 * An array-backed spinner adapter that gives the closed view and the dropdown rows 10 px padding
 * and 16 sp text. Each method inflates a platform layout when no recycled view exists, styles its
 * text1 TextView, then lets ArrayAdapter bind the item text into that view.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter2<T> extends ArrayAdapter<T> {

    public LayoutInflater inflater;

    public SpinnerAdapter2(Context context, T[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.inflater = LayoutInflater.from(this.getContext());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

        // Padding is in raw pixels, so it looks smaller on dense screens, while the text size
        // follows the user's font scale.
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Passing the prepared view makes ArrayAdapter reuse it instead of inflating its own, so
        // the padding and size set above are kept.
        return super.getDropDownView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.inflater.inflate(android.R.layout.simple_spinner_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return super.getView(position, convertView, parent);
    }

}

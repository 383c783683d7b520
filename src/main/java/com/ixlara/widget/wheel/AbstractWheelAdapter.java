package com.ixlara.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the items of a {@link WheelView}. Subclasses give the item count and the text of each
 * item; the default item view is a centred TextView showing that text.
 */
public abstract class AbstractWheelAdapter {

    public final Context context;

    public AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract CharSequence getItemText(int index);

    /**
     * Returns the view of the item at index, reusing convertView when it is a TextView. Returns
     * null for an index outside 0..getItemCount()-1.
     */
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        TextView textView = convertView instanceof TextView
                ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getItemText(index));
        return textView;
    }
}

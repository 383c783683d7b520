/*
 * Adapts a list of Item rows, each with an id, a name resource and optional description and icon
 * resources, for a list or grid. getView inflates the row layout only when no recycled view is
 * available, caches the child views in a RowHolder stored as the view's tag, and calls bindView to
 * fill them from the item. In selectable mode each row shows a radio button that reflects the
 * item's selected flag.
 */
package com.ixlara.ecat.commonui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithKey;
import com.ixlara.ecat.core.data.domainentities.interfaces.ISelectable;
import com.ixlara.ecatmanager.R;

import java.util.List;

import unnamed.ColorUtils;
import unnamed.CodeEnum;
import unnamed.EnumTypes;

/**
 * A list adapter displaying items with an optional description, icon and selection button.
 * 
 */
public class EnhancedListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<Item> items;

    public Context context;

    /**
     * Row layout to inflate; if it is null, no row is built, and list or grid parents get
     * IllegalArgumentException.
     */
    public Integer layoutResId;

    /**
     * Decides whether bindView shows each row's radio button.
     */
    public boolean selectable;

    ///////////////////////////////////////////////////////////////////////////
    ////// Constructors
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @param items
     *            the list of items
     * @param selectedItemCode
     *            the value of the enum to pre-select.
     */
    public EnhancedListAdapter(Context context, List<Item> items,
                               Integer layoutResId, int selectedItemCode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;

        // By default, the items are not selectables
        this.selectable = false;

        // Display the checkboxes and pre-select the item with the given code
        this.selectable = true;

        // Only one selection is not enforced: every item whose id equals the code is selected and
        // all others are cleared. Enum-built items use the ordinal as id, so with ordinals 0, 1, 2
        // and code 1 only the second item is selected.
        for (Item i : items) {
            i.setSelected(i.getId() == selectedItemCode);
        }
    }

    /**
     * @param items
     *            the list of items
     */
    public EnhancedListAdapter(Context context, List<Item> items,
            Integer layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;

        // By default, the items are not selectables
        this.selectable = false;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////// Core methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getCount() {
        // Count and item access both lock on the adapter, so they are serialized with any other
        // code synchronized on it.
        synchronized (this) {
            return this.items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return this.items.get(position);
        }
    }

    /**
     * The row id is the position, not the item's own id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);

        View selectedView;
        RowHolder holder;
        // A recycled view already holds its RowHolder in the tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            selectedView = null;
            holder = null;
            if (layoutResId != null) {
                // Inflated without a parent, so the root's layout parameters are not resolved
                // against the list.
                selectedView = inflater.inflate(layoutResId, null);
                holder = new RowHolder();
                holder.iconView = (ImageView) selectedView.findViewById(R.id.icon);
                holder.idText = (TextView) selectedView.findViewById(R.id.lbl_id);
                holder.nameText = (TextView) selectedView.findViewById(R.id.lbl_name);
                holder.descriptionText = (TextView) selectedView.findViewById(R.id.lbl_description);
                holder.checkBox = (RadioButton) selectedView.findViewById(R.id.chk_selected);
            } else if (parent instanceof ListView) {
                throw new IllegalArgumentException();
            } else if (parent instanceof GridView) {
                throw new IllegalArgumentException();
            }
            selectedView.setTag(holder);
        } else {
            selectedView = convertView;
            holder = (RowHolder) selectedView.getTag();
        }
        bindView(parent, holder, item);
        return selectedView;
    }

    public final void bindView(ViewGroup parent, RowHolder holder, Item item) {
        if (layoutResId != null) {
            // The id label shows the item's numeric id, for example an enum ordinal such as 2.
            holder.idText.setText(String.valueOf(item.getId()));

            holder.nameText.setText(item.getNameResId());

            // Description
            if (item.getDescriptionResId() == null) {
                // Visibility is set on every bind, because a recycled row may still carry the
                // state of its previous item.
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(item.getDescriptionResId());
            }

            // Selected
            if (!selectable) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(holder);
                holder.checkBox.setChecked(item.isSelected());
            }

            // Icon
            if (item.getIconResId() == null) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);

                Resources resources = context.getResources();
                // The icon is loaded and tinted through ColorUtils again on each bind before it is
                // shown.
                Drawable drawable = resources.getDrawable(item.getIconResId());
                Drawable tintedDrawable = ColorUtils.tintDrawable(context, drawable, false, true);
                holder.iconView.setImageDrawable(tintedDrawable);
            }
        } else if (parent instanceof ListView) {
            throw new IllegalArgumentException();
        } else if (parent instanceof GridView) {
            throw new IllegalArgumentException();
        }
    }

    public static class RowHolder {
        public TextView nameText;
        public TextView descriptionText;
        public TextView idText;
        public ImageView iconView;
        public RadioButton checkBox;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////// Inner classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Represents a list item
     * 
     */
    public static class Item implements IEntityWithKey, ISelectable {
        private int id;
        private int nameResourceId;
        private Integer descriptionResourceId;
        private Integer iconResourceId;
        /**
         * Set only by the enum constructor; it stays null for items built from a plain id.
         */
        private CodeEnum type;

        private boolean selected;

        /**
         * @param id
         *            the row id
         */
        public Item(int id, int name, Integer description, Integer iconResourceId) {
            this.id = id;
            this.selected = false;
            this.nameResourceId = name;
            this.descriptionResourceId = description;
            this.iconResourceId = iconResourceId;
        }

        /**
         * @param value A code enum
         * @param icon the icon
         */
        public Item(CodeEnum value, Integer icon) {
            this.type = value;
            // The value must be both an Enum and an EnumTypes.NamedCode, or these casts throw
            // ClassCastException. Reordering the enum constants changes the ids and therefore
            // which code pre-selects which row.
            this.id = ((Enum) value).ordinal();
            this.selected = false;
            this.nameResourceId = ((EnumTypes.NamedCode) value).getNameResId();
            // Enum-built items have no description, so the description view is hidden for them.
            this.descriptionResourceId = null;
            this.iconResourceId = icon;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        public Integer getDescriptionResId() {
            return descriptionResourceId;
        }

        public Integer getIconResId() {
            return iconResourceId;
        }

        public int getNameResId() {
            return nameResourceId;
        }

        public CodeEnum getType() {
            return type;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

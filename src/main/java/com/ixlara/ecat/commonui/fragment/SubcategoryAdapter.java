/*
 * Fills a list with folder rows: getView inflates the category_row layout once per row, keeps its
 * views in a SubcategoryViewHolder stored as the row's tag, and hands each row to the static bind
 * with the three display flags fixed at construction. bind needs only a context, a holder and a
 * folder, so it can fill any holder with the same views. Row ids are positions, not entity ids.
 */
package com.ixlara.ecat.commonui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecatmanager.R;

import java.util.List;

import unnamed.AppDialogs;
import unnamed.ColorUtils;
import unnamed.DefaultIcon;
import unnamed.ImageBinder;

/**
 * The subcategory strip of the customer browser: one row per folder with its icon, name,
 * description and availability status.
 */
public class SubcategoryAdapter extends BaseAdapter {

    /**
     * Inflates rows and is passed to bind to tint the placeholder icon.
     */
    public final Context context;
    /**
     * Kept by reference; every element must be a Folder, because getView casts each one before
     * binding. An empty list gives an empty strip.
     */
    public final List<BaseEntity> folders;
    public final boolean hideIcon;
    public final boolean hideDescription;
    public final boolean showStatus;

    public SubcategoryAdapter(final Context context, final List<BaseEntity> folders, final boolean hideIcon,
                              final boolean hideDescription, final boolean showStatus) {
        this.context = context;
        this.folders = folders;
        this.hideIcon = hideIcon;
        this.hideDescription = hideDescription;
        this.showStatus = showStatus;
    }

    /**
     * Shows one folder in a holder's views. Views missing from the layout are skipped.
     */
    public static void bind(final Context context, final SubcategoryViewHolder holder, final Folder folder,
                            final boolean hideIcon, final boolean hideDescription, final boolean showStatus) {
        // Lets the shown folder be read back from a row's tag.
        holder.entity = folder;
        if (holder.nameView != null) {
            holder.nameView.setText(folder.getName());
        }
        if (holder.descriptionView != null) {
            // The text is set even when hidden, and visibility is set on every bind, so a recycled
            // row that showed one folder's description hides it for a folder whose description is
            // empty.
            final boolean noDescription = hideDescription || TextUtils.isEmpty(folder.getDescription());
            holder.descriptionView.setVisibility(noDescription ? View.GONE : View.VISIBLE);
            holder.descriptionView.setText(folder.getDescription());
        }
        // With showStatus off the status view is hidden on every bind; with it on,
        // AppDialogs.showUnavailableStatus decides what the view shows.
        if (holder.statusView != null) {
            if (showStatus) {
                AppDialogs.showUnavailableStatus(holder.statusView, folder);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        }
        if (holder.iconView != null) {
            if (hideIcon) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                // Set explicitly so the icon shows even if this holder was earlier bound with
                // hideIcon on; the tinted category icon is passed to ImageBinder as the
                // placeholder along with the folder's image.
                holder.iconView.setVisibility(View.VISIBLE);
                final Drawable placeholder = ColorUtils.getTintedDrawable(context, DefaultIcon.CATEGORY.getIconResource(false), false);
                ImageBinder.bindImage(holder.iconView, folder, folder.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, placeholder);
            }
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(final int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so ids change when folders are added, removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SubcategoryViewHolder holder;
        // No row to recycle: inflate one, look up its views once and hide the checkbox and path
        // views this strip does not use; both lookups are null-checked because the layout might
        // not contain them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_row, parent, false);
            holder = new SubcategoryViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.txt_description);
            holder.statusView = (TextView) convertView.findViewById(R.id.txt_status);
            final View checkBox = convertView.findViewById(R.id.selected_checkbox);
            if (checkBox != null) {
                checkBox.setVisibility(View.GONE);
            }
            final View path = convertView.findViewById(R.id.txt_path);
            if (path != null) {
                path.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored by setTag above.
            holder = (SubcategoryViewHolder) convertView.getTag();
        }
        bind(context, holder, (Folder) folders.get(position), hideIcon, hideDescription, showStatus);
        return convertView;
    }

    /**
     * The views of one folder row; entity is the folder shown.
     */
    public static class SubcategoryViewHolder {
        public BaseEntity entity;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView statusView;
        public RelativeLayout container;
    }
}

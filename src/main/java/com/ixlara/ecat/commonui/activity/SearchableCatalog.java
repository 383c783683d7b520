/*
 * Product search screen. It gives BaseSearchableActivity the catalog content URI, layout, title,
 * entity class and a cursor adapter. Each cursor row is loaded as a Product by its "_id" column.
 * The row's holder is built once in newView, kept as the view tag and filled by bindView with
 * name, description, selection, thumbnail and price. The search mode and the EDIT_CATALOG
 * privilege decide whether rows get a click listener.
 */
package com.ixlara.ecat.commonui.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.core.data.CatalogProvider;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.UserPrivileges;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.ColorUtils;
import unnamed.DefaultIcon;
import androidx.cursoradapter.widget.CursorAdapter;
import unnamed.EntityRepository;
import unnamed.EntitySelector;
import unnamed.ImageBinder;
import unnamed.ItemViewHolder;
import unnamed.PermissionsState;
import unnamed.PriceViews;

@SuppressWarnings({"unused", "DefaultFileTemplate"})
public class SearchableCatalog extends BaseSearchableActivity {

    // Extends the shared row holder with a sub-holder for the price views.
    public static class CatalogRowHolder extends ItemViewHolder {
        public PriceViews.PriceViewHolder holder = new PriceViews.PriceViewHolder();
    }

    public static class SearchResultAdapter extends CursorAdapter {
        public SearchResultAdapter(final BaseSearchableActivity parent, final Cursor cursor, final boolean autoRequery) {
            super(parent, cursor, autoRequery);
        }

        /** The context the adapter was created with: the search activity. */
        public Context getContext() {
            return mContext;
        }

        @Override    // CursorAdapter
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // "_id" is read as text and parsed to an Integer, so a non-numeric value throws
            // NumberFormatException.
            final Product item = EntityRepository.getById(Product.class, Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
            // The tag is set in newView, so bindView works only on views that newView created.
            final CatalogRowHolder holder = (CatalogRowHolder) view.getTag();
            holder.entity = item;

            // Rows show no actions in either of the two pick-up search modes.
            final boolean noActions = BaseSearchableActivity.searchMode == BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_DIRECTLY || BaseSearchableActivity.searchMode == BaseSearchableActivity.SearchMode.TO_PICK_UP_ITEM_FROM_ITEM_DETAILS;

            boolean isEnabled = PermissionsState.hasPrivilege(UserPrivileges.Privilege.EDIT_CATALOG);
            // Editing needs both the privilege and a non-pick mode. With EDIT_CATALOG but
            // TO_PICK_UP_ITEM_DIRECTLY, isEnabled is false and no click listener is attached.
            isEnabled &= !noActions;

            EntitySelector.configure(mContext, holder, noActions, isEnabled ? new EntityClickListener(this) : null, false, false, null, null);

            holder.titleText.setText(item.getName());
            holder.subtitleText.setText(item.getDescription());
            holder.selectedCheckBox.setChecked(item.isSelected());
            final EntityImage image = item.getImage();
            // A tinted default icon is passed to the image binder for the thumbnail.
            Drawable defaultDrawable = ColorUtils.getTintedDrawable(mContext, DefaultIcon.UNDEFINED.getIconResource(false), false);
            ImageBinder.bindImage(holder.thumbnail, item, image, EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultDrawable);

            PriceViews.bindProductPrice(holder.holder, PriceViews.getPriceDisplayMode(), item);

            // This hides the add-order button after the price binding, whatever bindProductPrice
            // set.
            holder.holder.addOrderItemButton.setVisibility(View.GONE);
            AppDialogs.showUnavailableStatus(holder.priceText, item);
        }

        @Override    // CursorAdapter
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // The context must be a BaseSearchableActivity for its themed inflater. The row is
            // inflated without a parent.
            final View view = ((BaseSearchableActivity)context).createThemedInflater().inflate(R.layout.item_view_row, null);
            final CatalogRowHolder holder = new CatalogRowHolder();

            holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
            holder.titleText = (TextView) view.findViewById(R.id.txt_name);
            holder.subtitleText = (TextView) view.findViewById(R.id.txt_description);
            holder.priceText = (TextView) view.findViewById(R.id.txt_status);
            holder.rightIcon = (ImageView) view.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);
            holder.statusIcon = (ImageView) view.findViewById(R.id.btn_details);
            holder.actionIcon = (ImageView) view.findViewById(R.id.btn_edit);
            holder.selectedCheckBox = (CheckBox) view.findViewById(R.id.chk_selected);
            holder.selectedRadio = (RadioButton) view.findViewById(R.id.opt_selected);

            holder.holder.priceLayout = view.findViewById(R.id.lyt_price);
            holder.holder.priceWithoutDiscountText = (TextView) view.findViewById(R.id.txt_price_without_discount);
            holder.holder.priceText = (TextView) view.findViewById(R.id.txt_price);
            holder.holder.addOrderItemButton = (ImageView) view.findViewById(R.id.btn_add_order_item);
            holder.holder.quantityText = (TextView) view.findViewById(R.id.txt_quantity);

            view.setTag(holder);

            // CursorAdapter.getView also calls bindView after newView, so a newly created row is
            // bound twice.
            bindView(view, context, cursor);

            return view;
        }

    }

    @Override
    public Uri getContentUri() {
        return Uri.parse("content://" + CatalogProvider.getAuthority(getApplication()) + "/" + "catalog");
    }

    @Override
    public CursorAdapter createAdapter(BaseSearchableActivity activity, Cursor cursor, boolean autoRequery) {
        return new SearchableCatalog.SearchResultAdapter(activity, cursor, autoRequery);
    }

    @Override
    public <T extends BaseEntity> Class<T> getEntityClass() {
        // Unchecked cast: callers receive Product.class whatever type they expect.
        return (Class<T>) Product.class;
    }

    @Override
    public int getLayoutResId () {
        return R.layout.searchable;
    }

    @Override
    public int getTitleResId() {
        return R.string.search_label_catalog;
    }
}

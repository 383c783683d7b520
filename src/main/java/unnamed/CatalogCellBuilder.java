/*
 * Builds and fills the cells of a product catalog grid. The constructor stores the activity and
 * theme, converts both paddings to pixels, sets a column count derived from the screen width, and
 * makes an inflater bound to the themed context. getView inflates and styles a cell only when no
 * view is passed in, keeps the child views in a holder stored as the view's tag, and on each call
 * rebinds name, description, price and image for Product elements. It assumes the builder is a
 * ProductCellBuilder, from which it reads priceOptions and listOptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.image.ResourceFromEntityImage;
import com.ixlara.ecatmanager.R;

public abstract class CatalogCellBuilder<T> {

    public FragmentActivity activity;
    public LayoutInflater inflater;
    public Context context;
    public Integer columnCount;
    /**
     * Held in pixels once the constructor converts them; getView subtracts both from the screen
     * width when sizing images.
     */
    public int horizontalPadding;
    public int verticalPadding;
    public int themeResId;

    public CatalogCellBuilder(FragmentActivity activity, int themeResId, Integer padding, Integer columnsCount, int horizontalPadding, int verticalPadding) {

        this.activity = activity;

        int columns = columnsCount;
        float col = ColumnNames.screenWidth(activity) / columns;
        if (col < 4.0f) {
            col = 1.0f;
        } else if (col > 6.0f) {
            col = 6.0f;
        }
        this.columnCount = (int) col;

        this.horizontalPadding = (int) ColumnNames.toPixels(this.activity, horizontalPadding);

        this.verticalPadding = (int) ColumnNames.toPixels(this.activity, verticalPadding);

        this.themeResId = themeResId;

        // Wrapping the activity applies themeResId, so the cloned inflater and the View.inflate
        // calls on context produce themed views.
        this.context = new ContextThemeWrapper(this.activity, this.themeResId);

        LayoutInflater tempInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater = tempInflater.cloneInContext(context);
    }

    public final View getView(int position, View itemLayout, T element) {

        if (itemLayout == null) {
            itemLayout = inflater.inflate(R.layout.bucket_element, null);

            View cell = itemLayout.findViewById(R.id.lyt_cell);
            View cellShadow = itemLayout.findViewById(R.id.lyt_cell_shadow);

            DimensionUtils.setBackground(cell, DrawableUtils.getDrawable(this.context, android.R.color.white));

            Context ctx = this.context;

            int colorShadow = ColorUtils.withAlpha(DrawableUtils.getThemeColor(ctx, R.attr.mdColorTheme100), 50.0f);
            int colorTransparent = ctx.getResources().getColor(android.R.color.transparent);
            int radiusPx = (int) DimensionUtils.dpToPx(ctx, 3.0f);

            // The shadow fades from a translucent theme tint at the top to transparent at the
            // bottom.
            GradientDrawable cellDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorShadow, colorTransparent});
            // Radii come in top-left, top-right, bottom-right, bottom-left pairs, so the top
            // corners stay square and the bottom ones round by 3dp.
            cellDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx});
            cellDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            DimensionUtils.setBackground(cellShadow, cellDrawable);
        }

        // Unchecked cast: a subclass that is not a ProductCellBuilder throws ClassCastException
        // here, even for non-Product elements, and element must be a BaseEntity.
        ProductCellBuilder<T> builder = (ProductCellBuilder<T>) this;
        BaseEntity entity = (BaseEntity) element;
        // Any other entity type skips binding, and the cell is returned as it came.
        if (entity instanceof Product) {
            ProductCellBuilder.Holder holder;
            // The holder is built the first time a view shows a Product; later calls get it back
            // from the tag and skip the lookups and sizing.
            if (itemLayout.getTag() == null) {
                holder = new ProductCellBuilder.Holder();
                holder.cellLayout = (ViewGroup) itemLayout.findViewById(R.id.lyt_cell);
                // Two or fewer columns use the row layout and more use the icon layout; the
                // thumbnail sizing below follows the same split.
                View content = builder.getColumnCount() <= 2
                        ? View.inflate(builder.context, R.layout.catalog_item_row_base_lyt_03, null)
                        : View.inflate(builder.context, R.layout.catalog_item_icon_base, null);
                holder.cellLayout.addView(content);
                holder.thumbnail = (ImageView) holder.cellLayout.findViewById(R.id.image);
                holder.titleText = (TextView) holder.cellLayout.findViewById(R.id.txt_name);
                holder.subtitleText = (TextView) holder.cellLayout.findViewById(R.id.txt_description);
                holder.limitedLicenseLabel = (TextView) holder.cellLayout.findViewById(R.id.lbl_limited_license);
                holder.priceText = (TextView) holder.cellLayout.findViewById(R.id.txt_status);
                holder.priceViews.priceLayout = holder.cellLayout.findViewById(R.id.lyt_price);
                holder.priceViews.priceWithoutDiscountText = (TextView) holder.cellLayout.findViewById(R.id.txt_price_without_discount);
                holder.priceViews.priceText = (TextView) holder.cellLayout.findViewById(R.id.txt_price);
                holder.priceViews.addOrderItemButton = (ImageView) holder.cellLayout.findViewById(R.id.btn_add_order_item);
                holder.priceViews.quantityText = (TextView) holder.cellLayout.findViewById(R.id.txt_quantity);

                // Image size depends on the width left for one column.
                FragmentActivity cellActivity = builder.activity;
                // For example, a 1080px screen, paddings of 48 and 32px, 3 columns and 14
                // converting to 42px give (1080 - 80) / 3 - 42, about 291, so the thumbnail is 291
                // by 291.
                float imageSize = (ColumnNames.screenWidth(cellActivity) - builder.horizontalPadding - builder.verticalPadding)
                        / builder.getColumnCount() - ColumnNames.toPixels(cellActivity, 14);
                // Thumbnails stay square; in row layouts they shrink to 30% of that width for two
                // columns or 20% for one.
                if (builder.getColumnCount() > 2) {
                    int size = holder.thumbnail.getLayoutParams().width = (int) imageSize;
                    holder.thumbnail.getLayoutParams().height = size;
                } else if (builder.getColumnCount() == 2) {
                    ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
                    int size = layoutParams.width = (int) (imageSize * 0.3);
                    holder.thumbnail.getLayoutParams().height = size;
                } else if (builder.getColumnCount() == 1) {
                    ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
                    int size = layoutParams.width = (int) (imageSize * 0.2);
                    holder.thumbnail.getLayoutParams().height = size;
                }
                holder.cellLayout.setOnClickListener(new ProductCellClickListener(builder));
                itemLayout.setTag(holder);
            } else {
                holder = (ProductCellBuilder.Holder) itemLayout.getTag();
            }
            // Per-call binding: the entity goes on the holder and on the cell's tag, replacing
            // whatever a recycled view showed before.
            holder.entity = entity;
            holder.cellLayout.setTag(entity);
            // Products must implement IEntityWithName and IEntityWithDescription, or these casts
            // throw.
            holder.titleText.setText(((IEntityWithName) entity).getName());
            holder.subtitleText.setText(((IEntityWithDescription) entity).getDescription());
            AppDialogs.showUnavailableStatus(holder.priceText, entity);
            PriceViews.bindProductPrice(holder.priceViews, builder.priceOptions, (Product) entity);
            // Reset on every bind so a recycled view does not keep the label; only the small-image
            // branch can show it again.
            holder.limitedLicenseLabel.setVisibility(View.GONE);
            Drawable drawable = ColorUtils.getTintedDrawable(builder.context, DefaultIcon.UNDEFINED.getIconResource(true), false);
            EntityImage image;
            if (entity instanceof IEntityWithImage) {
                image = ((IEntityWithImage) entity).getImage();
            } else {
                image = null;
            }
            ListOptions listOptions = builder.listOptions;
            // A null listOptions counts as thumbnails off, so the small-image branch runs.
            if (listOptions == null ? false : listOptions.useThumbnails) {
                EntityImage.ClientImageType type = EntityImage.ClientImageType.THUMBNAIL_ROUNDED_10_PERCENT;
                ImageBinder.bindImage(holder.thumbnail, entity, image, type, drawable, null);
            } else {
                EntityImage.ClientImageType type = EntityImage.ClientImageType.SMALL_ROUNDED_10_PERCENT;
                // Limited only when an image exists at this size and feature 3 is not
                // licensed.
                boolean limited = ResourceFromEntityImage.isUsable(image, ImageLoader2.toServerType(type)) && !LicenseManager.isFeatureLicensed(3);
                // bindImage receives the overlay value only for limited images, and null
                // otherwise.
                Integer overlay = limited ? AppConstants.DEFAULT_LIMIT : null;
                holder.limitedLicenseLabel.setVisibility(limited ? View.VISIBLE : View.GONE);
                ImageBinder.bindImage(holder.thumbnail, entity, image, type, drawable, overlay);
            }
        }
        return itemLayout;
    }

    /**
     * Unboxes columnCount, which the constructor always sets, so it is not null once the builder
     * exists.
     */
    public int getColumnCount() {
        return columnCount;
    }
}

package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.BaseEntity;

/**
 * Builds the product cells of a catalog grid (see CatalogCellBuilder.getView): name, description,
 * status, thumbnail and price views, and a click that opens the product.
 */
public class ProductCellBuilder<T> extends CatalogCellBuilder<T> {

    /** How prices are shown (with or without tax). */
    public PriceViews.PriceDisplayMode priceOptions;
    /** Null means thumbnails are not used. */
    public ListOptions listOptions;

    public ProductCellBuilder(FragmentActivity activity, int themeResId, Integer padding, Integer columnsCount, int horizontalPadding, int verticalPadding,
                              PriceViews.PriceDisplayMode priceOptions, ListOptions listOptions) {
        super(activity, themeResId, padding, columnsCount, horizontalPadding, verticalPadding);
        this.priceOptions = priceOptions;
        this.listOptions = listOptions;
    }

    /** The views of one cell, kept as the cell layout's tag. */
    public static class Holder {
        public BaseEntity entity;
        public ViewGroup cellLayout;
        public ImageView thumbnail;
        public TextView titleText;
        public TextView subtitleText;
        public TextView limitedLicenseLabel;
        public TextView priceText;
        public PriceViews.PriceViewHolder priceViews = new PriceViews.PriceViewHolder();
    }
}

package unnamed;

import android.view.View;

import com.ixlara.ecat.core.data.domainentities.Price;

/**
 * Adds the holder's product to the current order at the price named by the clicked view's tag,
 * through the item dialog (quantity, modifiers, tags, note).
 */
public class AddClickListener implements View.OnClickListener {
    public final ProductDetailFragment holder;

    public AddClickListener(ProductDetailFragment productDetailFragment) {
        this.holder = productDetailFragment;
    }

    @Override
    public void onClick(View view) {
        // The tag is the price name set by refreshPriceRows.
        String priceName = (String) view.getTag();
        Price price = PriceResolver.resolvePrice(this.holder.product, priceName);
        // The price rows are rebuilt by the fragment's receiver when the order broadcasts the change.
        PriceViews.applyPrice(this.holder.getActivity(), OrderManager2.getInstance().orderState.order, this.holder.product, price, null);
    }
}

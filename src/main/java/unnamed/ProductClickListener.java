/*
 * Click handler that resolves the price named by the clicked view's tag for the fragment's
 * product. It then removes from the shared order every item matching that product and price.
 */
package unnamed;

import android.view.View;

import com.ixlara.ecat.core.data.domainentities.Price;

public class ProductClickListener implements View.OnClickListener {
    public final ProductDetailFragment holder;

    public ProductClickListener(ProductDetailFragment productDetailFragment) {
        this.holder = productDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The tag must be a String or null; any other type throws ClassCastException here.
        String obj = (String) view.getTag();
        Price price = PriceResolver.resolvePrice(this.holder.product, obj);
        OrderManager2 instance = OrderManager2.getInstance();
        ProductDetailFragment productDetailFragment = this.holder;
        instance.removeItems(instance.orderState.findItemsForProductPrice(productDetailFragment.product, price, null));
    }
}

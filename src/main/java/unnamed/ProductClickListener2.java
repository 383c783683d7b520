/*
 * On click, starts PriceViews' price selection for the stored product and order; when a price is
 * selected, PriceViews.applyPrice applies it with the same activity and order and reports through
 * the stored callback.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.Order;
import com.ixlara.ecat.core.data.domainentities.Price;
import com.ixlara.ecat.core.data.domainentities.Product;

public class ProductClickListener2 implements View.OnClickListener {
    public final FragmentActivity activity;
    public final Order order;
    public final Product product;
    public final PriceViews.ResultListener callback;

    public ProductClickListener2(FragmentActivity fragmentActivity,
                                 Order order,
                                 Product product,
                                 PriceViews.ResultListener resultListener) {
        super();
        this.activity = fragmentActivity;
        this.order = order;
        this.product = product;
        callback = resultListener;
    }

    @Override
    public void onClick(View view) {
        PriceViews.selectPrice(activity, order, product,
                new PriceViews.PriceSelectedListener() {
                    @Override
                    public void onPriceSelected(Product product, Price price) {
                        // The product handed back by the selection is used here, since this
                        // parameter shadows the field captured at construction.
                        PriceViews.applyPrice(activity, order, product, price, callback);
                    }
                });
    }
}

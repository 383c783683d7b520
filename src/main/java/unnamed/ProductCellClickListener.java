package unnamed;

import android.view.View;

import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Opens the product of the clicked cell (the cell's tag, set on every bind) in the product slider.
 */
public class ProductCellClickListener implements View.OnClickListener {

    public final ProductCellBuilder<?> builder;

    public ProductCellClickListener(ProductCellBuilder<?> builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        Object entity = view.getTag();
        if (entity instanceof Product) {
            builder.activity.startActivity(ItemViewV2SliderFragmentActivity.createIntent(builder.activity, (Product) entity));
        }
    }
}

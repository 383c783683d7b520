package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Opens the price list of the product in the form (the panel and its edit button carry the product
 * as tag); the edited list comes back under request code 10007.
 */
public class OpenPriceListListener implements View.OnClickListener {

    public final ProductEditor owner;
    public final FragmentActivity activity;

    public OpenPriceListListener(ProductEditor owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductEditor.launchPriceList(owner, activity, (Product) v.getTag(), owner.prices);
    }
}

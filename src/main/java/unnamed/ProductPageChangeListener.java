/*
 * Updates the item pager dialog when a page is selected. The product at that position becomes the
 * dialog's current entity, and its name is shown in the title bar. When the slot holds null, the
 * generic item string is shown instead. Scroll callbacks do nothing.
 */
package unnamed;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.ItemPagerDialog;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecatmanager.R;

public class ProductPageChangeListener implements ViewPager.OnPageChangeListener {

    public final ItemPagerDialog fragment;

    public ProductPageChangeListener(final ItemPagerDialog fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter's entities are cast to Product, so the list must hold products or null.
        Product  product = (Product) fragment.pagerAdapter.entities.get(position);
        fragment.entity = product;
        if(product!=null) {
            String title = product.getName();
            ((TextView) fragment.viewHolder.titleBarViews.titleView).setText(title);
        } else {
            String title = fragment.getString(R.string.item);
            ((TextView) fragment.viewHolder.titleBarViews.titleView).setText(title);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        //nop
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //nop
    }
}

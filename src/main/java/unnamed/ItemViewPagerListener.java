/*
 * Keeps the slider activity's current product in step with the pager. When a page is selected, the
 * adapter's product at that position becomes the activity's product and the options menu is
 * invalidated so it is rebuilt for that product. Scroll callbacks do nothing.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.activity.ItemViewV4SliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.Product;

public class ItemViewPagerListener implements ViewPager.OnPageChangeListener {

    public final ItemViewV4SliderFragmentActivity activity;

    public ItemViewPagerListener(ItemViewV4SliderFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.product = activity.adapter.getProduct(position);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}

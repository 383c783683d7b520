package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.commonui.fragment.ItemViewSliderFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;

/**
 * Follows the item slider's pages: the selected page's entity becomes the activity's entity and
 * its name and folder path are shown in the title.
 */
public class SliderPageListener extends ViewPager.SimpleOnPageChangeListener {

    public final ItemViewSliderFragmentActivity activity;

    public SliderPageListener(final ItemViewSliderFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        final BaseEntity entity = activity.pagerAdapter.getEntity(position);
        if (entity != null) {
            activity.entity = entity;
            activity.showProduct(entity instanceof Product ? (Product) entity : null);
            activity.invalidateOptionsMenu();
        }
    }
}

/*
 * A page-change listener that also accepts a ViewPager and another page-change listener.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerHost extends ViewPager.OnPageChangeListener {

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);
}

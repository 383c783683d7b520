package unnamed;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the slide transition effects.
 */
public abstract class PageTransformer implements ViewPager.PageTransformer {

    /**
     * Whether pages of this effect are drawn over each other during the transition.
     */
    public boolean isOverlapping() {
        return false;
    }
}

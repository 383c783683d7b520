/*
 * Keeps a slide fragment in step with its pager. Selecting a page stores that page's product on
 * the fragment. When scrolling settles (state 0), the item fragment at the current index is asked
 * to play its animations.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.ixlara.ecat.core.data.domainentities.Product;

public class PagerChangeListener implements ViewPager.OnPageChangeListener
{
	public final PlaySlidesFragment productPager;

	public PagerChangeListener( PlaySlidesFragment productPager )
	{
		this.productPager = productPager;
	}

	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
	{

	}

	@Override
	public void onPageScrollStateChanged( int state )
	{
		if ( state == 0 )
		{
			// Scrolling has settled on a page.
			int activeIndex = productPager.views.pager.getCurrentItem();
			// The adapter's fragment is cast to ItemViewFragment, so the fragment at the current
			// index must be of that type or the cast throws.
			ItemViewFragment fragment = (ItemViewFragment) productPager.pagerAdapter.getFragment( activeIndex );
			fragment.playAnimations();
		}
	}

	@Override
	public void onPageSelected( int position )
	{
		productPager.product = (Product) productPager.pagerAdapter.getProduct( position );
	}
}
